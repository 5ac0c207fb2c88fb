/*
 * Draws a left-pointing arrow as a polygon 80 by 20 units, times scale, whose tip sits at (x, y +
 * 10*scale) and whose head is 40 units long.
 */
package ch.evvero.app.musicbox.box;

import javafx.scene.shape.Polygon;

public class Arrow extends Polygon {
	
	public Arrow(double x, double y, double scale) {
		super();
		getPoints().addAll(new Double[] {
				0.0*scale+x, 10*scale+y,
				40.0*scale+x, 0.0*scale+y,
				40.0*scale+x, 6.0*scale+y,
				80.0*scale+x, 6.0*scale+y,
				80.0*scale+x, 14.0*scale+y,
				40.0*scale+x, 14.0*scale+y,
				40.0*scale+x, 20.0*scale+y,
				0.0*scale+x, 10.0*scale+y 
				} );
	}

}
