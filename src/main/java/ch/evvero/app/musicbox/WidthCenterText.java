/*
 * Draws a product line, and an optional name line above it, as dark-gray bold sans-serif text
 * centered near the bottom of a BufferedImage, drawing directly into the given image. process
 * records the image size, draws each line, sets progress to 100 and returns the same image.
 */
package ch.evvero.app.musicbox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javafx.beans.property.SimpleIntegerProperty;

/**
 * Add horizontally centered text lines near the bottom of an image, shrinking the font to fit the image width.
 */
class WidthCenterText {

    private int width;
    private int height;
    private BufferedImage image;
    /**
     * Only ever 0 or 100; no intermediate steps are reported.
     */
    private SimpleIntegerProperty progress = new SimpleIntegerProperty();
    private String product, name;

    public WidthCenterText(String product, String name) {
        progress.set(0);
        this.product = product;
        this.name = name;
    }
    
    public WidthCenterText(String product) {
        this(product, null);
    }

    public SimpleIntegerProperty getProgressProperty() {
        return progress;
    }

    public BufferedImage process(BufferedImage srcImage) {

        // Init and lower-left corner
        image = srcImage;
        width = srcImage.getWidth();
        height = srcImage.getHeight();
        centerWidthString(product, -1);
        if (name != null) {
            centerWidthString(name, -2);
        }
        progress.set(100);
        return srcImage;
    }

    /**
     * Shrinks the font by a factor of 0.8 per recursion until the rounded text width fits, for
     * example 60, 48, 38.4 points.
     */
    private Font findMatchingFont(int width, Font font, String text) {
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Rectangle2D r2D = font.getStringBounds(text, frc);
        int rWidth = (int) Math.round(r2D.getWidth());
        if (rWidth > width) {
            float newFontSize = font.getSize2D() * 0.8f;
            font = findMatchingFont(width, font.deriveFont(newFontSize), text);
        }
        return font;
    }

    public void centerWidthString(String text, int yLinePos) {

        // yLinePos for multiple lines

        // Start font- and frc-height adjustment
        Font font = new Font("SansSerif", Font.BOLD, 60);
        font = findMatchingFont(width, font, text);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Rectangle2D r2D = font.getStringBounds(text, frc);
        int rWidth = (int) Math.round(r2D.getWidth());
        int rHeight = (int) Math.round(r2D.getHeight());
        int rX = (int) Math.round(r2D.getX());

        // Center the text horizontally
        int xOffset = (width / 2 - rWidth / 2) - rX;

        // graphics context
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.setFont(font);
        // The baseline sits 2 × rHeight × yLinePos from the bottom, so line -1 is two text heights
        // up and line -2 four. rHeight is measured per line.
        g.drawString(text, xOffset, height + 2 * rHeight * yLinePos);
    }

}
