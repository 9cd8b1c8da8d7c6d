/*
 * Stand-in for the spreadsheet library's internal chart helper, as 004's ChartConverter and
 * DataLabels2 call it: series data arrays, automatic colours, number formatting. Written from
 * those call sites.
 */
package com.aspose.cells;

import com.aspose.chart.enums.TickLabelPosition;

import java.text.DecimalFormat;

public final class X {
    /** Automatic series colours (Excel 2007 defaults), taken in turn by series index. */
    private static final int[] PALETTE = { 0x4F81BD, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646 };

    private X() {
    }

    public static ChartInternal a(Chart chart) { return chart.internal; }

    /** Series name entries. */
    public static Object[] a(ASeries series) {
        return series.getName() == null ? null : new Object[] { series.getName() };
    }

    /** Series values. */
    public static Object[] b(ASeries series) { return series.values; }

    /** Series categories. */
    public static Object[] c(ASeries series) { return series.categories; }

    /** Bubble sizes. */
    public static Object[] d(ASeries series) { return series.sizes; }

    /** Whether the series has customised points. */
    public static boolean e(ASeries series) { return !series.getChartPoints().customised.isEmpty(); }

    /** Fill of the axis tick-label area. */
    public static Area a(Axis axis) { return axis.area; }

    public static TickLabelPosition b(Axis axis) { return axis.tickLabelPosition; }

    /** Whether the plot area is laid out automatically. */
    public static boolean a(PlotArea plotArea) { return plotArea.automatic; }

    /** Line fill kind: 0 automatic, 1 none, 2 solid, 3 gradient. */
    public static int a(Line line) { return line.fillKind; }

    /** Automatic colour of the index-th (0-based) series of a chart type. */
    public static Color a(Workbook workbook, int chartType, int index) {
        int rgb = PALETTE[Math.floorMod(index, PALETTE.length)];
        return Color.fromRgb(rgb);
    }

    /** Resolves a theme colour against the workbook; the colours here are plain RGB already. */
    public static void a(Workbook workbook, Color color) {
    }

    /**
     * Formats a number with an Excel number format: "General" (or none) gives the shortest plain
     * form; other codes keep their first section, read as a DecimalFormat pattern.
     */
    public static String a(double value, String format) {
        if (format != null && !format.isEmpty() && !format.equalsIgnoreCase("General")) {
            String pattern = format.split(";")[0].replace("\"", "'").replace("\\", "");
            try {
                return new DecimalFormat(pattern).format(value);
            } catch (IllegalArgumentException e) {
                // not a number pattern: fall back to General
            }
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return new DecimalFormat("0.##########").format(value);
    }
}
