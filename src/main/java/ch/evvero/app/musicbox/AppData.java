/*
 * Supplies a fixed list of opaque encoded strings from a single getter. The list is built inline
 * on each call, and nothing in this class reads or interprets the strings.
 */
package ch.evvero.app.musicbox;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state, so any instance returns the same contents.
 */
public class AppData {
  /**
   * Each call returns a new fixed-size list backed by its own array. Elements can be replaced with
   * set, but add and remove throw UnsupportedOperationException. The order of the entries is the
   * order written below, and callers that index into the list depend on it.
   */
  public List<String> getAppData() {
    return Arrays.asList(
        "/+KqRLXa/66tcWkcJs8f1g",
        "K//KEtqV1I8CbQonVvfHQA",
        "WQL/bSolxGUuUDt8Kwi1aA",
        "AHml/eF/HNyidH2fU5CsSA",
        "sFpWzrz0iYFb+9JMUhe+5A",
        "mENBwUQ6gUFO6OVZqAMOMw",
        "/MZDQRF6EZQ5BSdSCtXdeA",
        "WcMn4pqCbuGQufaA9QcTQw",
        "Wi0Tb96y452tqzXBtrzG5g",
        "PgRLiBv9r7KZaYKICwFt5Q",
        "VdTJl/YSycZfn6I8Y8d5vA",
        "jpTTrzk4mieB3VgDbX3L5A",
        "+DV3bUrbdqZzVTUQCD8ZDA",
        "nTf4gFgaOlSK1T5cVGdCEQ",
        "7XIeJjv+KzqJjrl/Chm40Q",
        "yLzdSBA3sh7hKW2v14AuTg",
        "X3vjxlVr3mPGkeA2fwMD8w",
        "7BbC/hfNtE1RUD4pJDrwIg",
        "84D9rYQA4qqAYDbcz7E+SQ",
        "tGDb+JWI+BwBEY/lQBGSsg",
        "R6T+OL6rcvCQvCN+En2mmA",
        "otqLsxMsWFXrYTKqC4qzDA",
        "04OYaQjD+gQ/UCiqbGCJGA",
        "eihKGazOsEdZQTHzMlB5kw",
        "1z9ahke5Up48r4hGOFZ4EA",
        "3Nakii9ejRyi5V0qcLld1Q",
        "pv1Qud8Csr1Nhc+LWO2JKQ",
        "Ix704v+nzHIRmgGjwTqVWw",
        "Nz95Ir9ys822sJRwchwm5Q",
        "HxsxOnzEQL7EUsFGQklUHw",
        "G1T8xf+6ORh6MlOunA8cRQ",
        "hhQW4YCucBJ9c/XOAq1gLQ",
        "Cmvc42FYYG2rpX6eDjmg4g",
        "O44yj24COGnImGgiBPjmDw",
        "oZt0c3gjCqi/82Ciu62bkw",
        "KXHdwU2j2BLJo4ES2LNkkg",
        "jjZybNV0TERMge8+ma1uHg",
        "7/HNDIs1qMjsWFJ5mtSMHA",
        "hZDa85qCxmNW1wkb1Hk8Pw",
        "64ZJ0FgiikwyqMjJ5hmxXg",
        "NqOQ+m/hV71vj1Eejjc3AA",
        "yL4axMFnwuuOvptjvIkf4w",
        "7S4IYrJj9zg5UVQv/H8JFA",
        "CCwA/p/r+Ji6DjHjCdH49g",
        "3LG/qYfMPNRIfEGsJtDBwQ",
        "z6DoARSSUGCWAXdnVRzDdw",
        "ttTiaNKF4nQjhNDvF0LuPA",
        "z0MuLzA1IAkGLbn8+HORcw",
        "TZ/CUZxrP/XXQY5UlxjhIw",
        "ZjxwRMjLGQXQ4vWNq7DRvg",
        "hNCwswG0Bqm1T9joyiEv6w",
        "KWxSG50UkCGy53pCu9xHxg",
        "M6MSd7lYTHLGB6LQzr+0FQ",
        "8iWWgrHWhY9L6+sgIEIQgA",
        "0eXoAith1ngrRSpAg+fk1w",
        "aMns8z1Rj3EZYHDdNTo9VA",
        "vbEav+fjVwFFoMpPChSs6w",
        "I9hMUY/alyVwnqevGpCdAA",
        "Rpvw4olkdG9EEovxD3byAg",
        "Sz/5fydfeQGZUPB+zaq0iA",
        "iftRWrtaVojv/7q4fDz4gg",
        "iuc2d21JZ2Nbj4a4OERWBw",
        "VHGv+qTtGXYX/eg/7i2mnw",
        "9IrfasvM1D49lew6oimF1Q",
        "waAma3nznVgxCrvjyXa1AA");
  }
}
