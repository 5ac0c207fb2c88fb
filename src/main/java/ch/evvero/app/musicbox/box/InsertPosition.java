/*
 * Holds an insert marker: a tick position, an observable flag, and an orange vertical line as tall
 * as the pane height given at construction.
 */
package ch.evvero.app.musicbox.box;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

class InsertPosition {

	private BooleanProperty insertPos = new SimpleBooleanProperty(false);
	private Line line;
	private long tickPos = 0;
	private double paneHeight;

	public InsertPosition(double height) {
		paneHeight = height;
	}

	public BooleanProperty getInsertPos() {
		return insertPos;
	}

	public Line getLine() {
		return line;
	}
	
	public void setTickPos(long tickPos) {
		this.tickPos = tickPos;
	}
	
	public long getTickPos() {
		return tickPos;
	}

	/**
	 * Each call makes a new Line, so a line already shown must be replaced in the scene; getLine
	 * stays null until the first call.
	 */
	public void setXPos(double xPos) {
		line = new Line(xPos, 0, xPos, paneHeight);
		line.setStroke(Color.ORANGE);
		line.setStrokeWidth(2);
	}

}
