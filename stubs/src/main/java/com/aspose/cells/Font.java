/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Text font of a chart element; 10 pt black Arial unless set. */
public class Font {
    private String name = "Arial";
    private double size = 10;
    private boolean bold, italic, struckOut;
    private int underline;
    private Color color = Color.BLACK;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public boolean isStruckOut() { return struckOut; }
    /** 0 none, 1 single, 2 double, 33/34 accounting. */
    public int getUnderline() { return underline; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
}
