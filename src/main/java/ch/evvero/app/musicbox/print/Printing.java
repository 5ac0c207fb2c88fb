/*
 * Prints a node on one landscape page: it offsets and shrinks the node with two transforms, lets
 * the user pick printer and paper in a dialog, prints, ends the job and clears every transform on
 * the node. A null job or a failed page becomes a PrintingException, while a cancelled dialog just
 * returns.
 */
package ch.evvero.app.musicbox.print;

import ch.evvero.app.musicbox.shared.AppLogger;

import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;
import javafx.stage.Window;

public class Printing {

	private static AppLogger logger = AppLogger.getLogger();

	public void printNode(Node node, Window appWindow) throws PrintingException {
		// This turns debug off for all loggers, so the size lines below print nothing.
		AppLogger.setDebug(false);
		logger.debug(()-> "nodeHeight = " + node.getBoundsInParent().getHeight());
		logger.debug(()-> "nodeWidth = " + node.getBoundsInParent().getWidth());

        // One node unit becomes 72/254 of a point, so a node 2540 units wide prints 720 points,
        // which is ten inches.
        double scale = 72.0/254.0;

		logger.debug(()-> "scale = " + scale);
		logger.debug(()-> "scaledHeight = " + scale * node.getBoundsInParent().getHeight());
		logger.debug(()-> "scaledWidth = " + scale * node.getBoundsInParent().getWidth());
		Translate translate = new Translate(20, 20);
		Scale scaleTform = new Scale(scale, scale);
		// The translate is listed first, so it is not scaled and the offset stays 20 points.
		node.getTransforms().add(translate);
		node.getTransforms().add(scaleTform);

		PrinterJob job = PrinterJob.createPrinterJob();
		if (job == null) {
			throw new PrintingException("Printer Problem, could not create PrinterJob");
		}
		boolean proceed = job.showPrintDialog(appWindow);
		if (!proceed)
			return;

		Printer printer = job.getPrinter();
		Paper paper = job.getJobSettings().getPageLayout().getPaper();
		PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.LANDSCAPE, Printer.MarginType.HARDWARE_MINIMUM);

		logger.debug(()-> "printablePaperHeight = " + pageLayout.getPrintableHeight());
		logger.debug(()-> "printablePaperWidth = " + pageLayout.getPrintableWidth());
		boolean success = job.printPage(pageLayout, node);
		if (success) {
			job.endJob();
		} else {
			node.getTransforms().clear();
			throw new PrintingException("Printer Problem, the page could not be printed");
		}
		node.getTransforms().clear();

	}
}
