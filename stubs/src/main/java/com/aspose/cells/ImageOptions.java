/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/**
 * Image format codes: 1 bmp, 2 emf, 3 gif, 4 jpg, 5 png, 6 wmf, 7 ico. Fashion 0 keeps the
 * workbook's look, 1 to 4 the 2003 look, others the 2007 look.
 */
public class ImageOptions {
    private int imageFormat = 5;
    private int fashion;

    public ImageOptions() {
    }

    public ImageOptions(int imageFormat) { this.imageFormat = imageFormat; }

    public int getImageFormat() { return imageFormat; }
    public void setImageFormat(int imageFormat) { this.imageFormat = imageFormat; }
    public int getFashion() { return fashion; }
    public void setFashion(int fashion) { this.fashion = fashion; }
}
