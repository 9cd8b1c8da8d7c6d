/*
 * Stores a gradient as an angle in degrees and a list of stops, and turns it into Java2D paints.
 * getPaint gives a solid colour from the first stop. createPaint fits a two-colour GradientPaint,
 * running from the first stop's colour to the last stop's, across a shape's bounding box.
 */
package com.aspose.chart;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

public class GradientFill2 {
    private double angle;
    /**
     * Stops are kept in the order added; only the first and last supply colours to the paints.
     */
    private List<GradientStop> stops = new ArrayList<GradientStop>();

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void addStop(GradientStop stop) {
        stops.add(stop);
    }

    public Paint getPaint() {
        int stopCount = stops.size();
        float[] fractions = new float[stopCount];
        Color[] colors = new Color[stopCount];
        for (int i = 0; i < stopCount; i++) {
            fractions[i] = stops.get(i).getPosition() / 100f;
            colors[i] = stops.get(i).getColor();
        }

        // Only the first stop's colour is used; with no stops or a null first colour the default
        // paint is returned.
        if(colors != null && colors.length > 0 && colors[0] != null)
            return colors[0];

        return ColorConstants.DEFAULT_PAINT;
    }

    public Paint createPaint(Shape shape) {
        int stopCount = stops.size();
        float[] fractions = new float[stopCount];
        Color[] colors = new Color[stopCount];
        for (int i = 0; i < stopCount; i++) {
            fractions[i] = stops.get(i).getPosition() / 100f;
            colors[i] = stops.get(i).getColor();
        }

        double ps, pe, qs, qe;

        // Calculate the extended gradient line
        Rectangle bounds = shape.getBounds();
        // Each quadrant pins one end of the line at a corner; the other end lands on the side edge
        // when height divided by width exceeds the absolute tangent of the angle, and on the
        // bottom edge otherwise.
        double theta = Math.toRadians(angle);
        // At exactly 90 degrees the tangent is huge, so the end lands on the bottom edge directly
        // below a start at the top right corner.
        if (angle >= 90 && angle < 180) {
            ps = bounds.x + bounds.width;
            qs = bounds.y;

            if (((float) bounds.height / (float) bounds.width) > Math.abs(Math
                    .tan(theta))) {
                pe = ps - bounds.width;
                qe = qs - bounds.width * Math.tan(theta);
            }
            else {
                qe = qs + bounds.height;
                pe = ps + bounds.height / Math.tan(theta);
            }
        } else if (angle >= 180 && angle < 270) {
            pe = bounds.x;
            qe = bounds.y;

            if (((float) bounds.height / (float) bounds.width) > Math.abs(Math
                    .tan(theta))) {
                ps = pe + bounds.width;
                qs = qe + bounds.width * Math.tan(theta);
            }
            else {
                qs = qe + bounds.height;
                ps = pe + bounds.height / Math.tan(theta);
            }
        } else if (angle >= 270 && angle < 360) {
            pe = bounds.x + bounds.width;
            qe = bounds.y;

            if (((float) bounds.height / (float) bounds.width) > Math.abs(Math
                    .tan(theta))) {
                ps = pe - bounds.width;
                qs = qe - bounds.width * Math.tan(theta);
            }
            else {
                qs = qe + bounds.height;
                ps = pe + bounds.height / Math.tan(theta);
            }
        } else if (angle >= 0 && angle < 90) {
            // Example: a 100 by 100 box at the origin at 30 degrees has a tangent of 0.577, below
            // the ratio of 1, giving a line from (0,0) to (100,57); at 60 degrees the tangent of
            // 1.732 exceeds it, giving (0,0) to (57,100).
            ps = bounds.x;
            qs = bounds.y;

            if (((float) bounds.height / (float) bounds.width) > Math.abs(Math
                    .tan(theta))) {
                pe = ps + bounds.width;
                qe = qs + bounds.width * Math.tan(theta);
            }
            else {
                qe = qs + bounds.height;
                pe = ps + bounds.height / Math.tan(theta);
            }
        } else {
            // Angles outside 0 to 360, including negative ones, fall back to a vertical
            // top-to-bottom line.
            ps = bounds.x;
            qs = bounds.y;
            pe = bounds.x;
            qe = bounds.y + bounds.height;
        }

        // Stops between the first and last are left out, and the end coordinates are truncated to
        // int.
        if(colors != null && colors.length > 0 && colors[0] != null)
            return new GradientPaint((int)ps, (int)qs, colors[0], (int)pe, (int)qe, colors[colors.length - 1]);

        return ColorConstants.DEFAULT_PAINT;
    }
}
