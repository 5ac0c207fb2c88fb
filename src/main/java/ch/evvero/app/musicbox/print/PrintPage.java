package ch.evvero.app.musicbox.print;

import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.box.MusicboxKeyboard;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.Window;

/**
 * Lays a melody out as horizontal strips stacked down one printed page, each strip one keyboard
 * sheet high.
 */
public class PrintPage {

	private static final int QUARTER_OVERLAP = 3;
	private static final double LINE_HEIGHT = 2.0;

	private double paperWidth;
	private double stripHeight;
	private int maxStrip;
	private int stripPerHeight;
	private int quartersPerWidth;
	private long melodyLength;

	private MusicboxKeyboard keyboard;
	private MusicSheet sheet;

	public PrintPage(MusicSheet sheet, double paperWidth, double paperHeight) {
		this.sheet = sheet;
		this.keyboard = sheet.getKeyboard();
		this.melodyLength = sheet.getMelodyLengthInQuarters();
		this.paperWidth = paperWidth;
		this.stripHeight = keyboard.getSheetHeight();
		// Only whole strips fit; a page 2.5 strips high holds 2.
		this.stripPerHeight = (int) (paperHeight / stripHeight);
		this.quartersPerWidth = sheet.getTickScale().getQuartersForWidth(paperWidth);
		// Strips advance by the width less the overlap; one strip more than those steps covers the
		// remainder, but never more strips than the page holds. Example: 100 quarters at 30 per
		// width advance by 27 and give 4 strips.
		this.maxStrip = (int)Math.min(stripPerHeight, 1L + melodyLength / (quartersPerWidth - QUARTER_OVERLAP));
	}


	/**
	 * Builds the strips separated by black lines, then hands the box to the printer.
	 */
	public void printPage(Window appWindow) throws PrintingException {
		VBox box = new VBox();

		// The line runs 100 units past the paper width, so it reaches the right edge whatever the
		// strip content adds.
		box.getChildren().add(createLine(paperWidth + 100));

		double printHeight = LINE_HEIGHT;
		for (int iStrip = 0; iStrip < maxStrip; iStrip++) {
			// consecutive strips overlap by QUARTER_OVERLAP quarters
			long min = Math.max(0, iStrip * (quartersPerWidth - QUARTER_OVERLAP));
			long max = quartersPerWidth + min;

			// The first and last flags let the strip treat the melody's start and end differently
			// from the overlapped middle strips.
			Node node = sheet.createNoteStripForPrint(min, max, QUARTER_OVERLAP, iStrip == 0, iStrip == maxStrip -1);

			box.getChildren().add(node);
			box.getChildren().add(createLine(paperWidth + 100));
			// Tracks the total height for the scene; each strip adds its sheet height plus one
			// separator line.
			printHeight += keyboard.getSheetHeight();
			printHeight += LINE_HEIGHT;
		}

		// attach the box to a scene so it gets laid out before printing
		new Scene(box, paperWidth, printHeight, Color.YELLOW);
		new Printing().printNode(box, appWindow);
	}

	private Line createLine(double width) {
		Line line = new Line(0, 0, width, 0);
		line.setStrokeWidth(LINE_HEIGHT);
		line.setStroke(Color.BLACK);

		return line;
	}

}
