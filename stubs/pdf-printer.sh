#!/usr/bin/env bash
# Stand-in for a printer, not part of the program: Debian's CUPS with the cups-pdf queue.
# Installs cups, printer-driver-cups-pdf and cups-bsd (Java's print job hands the spooled job to
# lpr), starts cupsd, adds the queue "PDF" and makes it the default printer. Printed pages land as
# PDF files in ~/PDF. Run as root: bash stubs/pdf-printer.sh
set -e
if ! command -v cupsd >/dev/null || [ ! -d /usr/share/ppd/cups-pdf ] || ! command -v lpr >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups printer-driver-cups-pdf cups-bsd
fi
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 20); do lpstat -r >/dev/null 2>&1 && break; sleep 0.5; done
lpadmin -p PDF -E -v cups-pdf:/ -P "$(ls /usr/share/ppd/cups-pdf/*.ppd | head -n 1)"
lpadmin -d PDF
lpstat -d
