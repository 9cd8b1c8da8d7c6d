/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Two-colour gradient at an angle in degrees. */
public class GradientFill {
    private final Color color1, color2;
    private final double angle;

    public GradientFill(Color color1, Color color2, double angle) {
        this.color1 = color1;
        this.color2 = color2;
        this.angle = angle;
    }

    public Color getColor1() { return color1; }
    public Color getColor2() { return color2; }
    public double getGradientFillAngle() { return angle; }
}
