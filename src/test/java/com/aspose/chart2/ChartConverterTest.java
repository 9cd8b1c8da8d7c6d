package com.aspose.chart2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.cells.ASeries;
import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Chart;
import com.aspose.cells.Color;
import com.aspose.cells.ImageOptions;
import com.aspose.cells.Workbook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ChartConverterTest {
    private static final int BLUE = 0x4F81BD, RED = 0xC0504D, GREEN = 0x9BBB59;

    private static Chart chart(int type, double[]... series) {
        return chart(type, 400, 300, series);
    }

    private static Chart chart(int type, int width, int height, double[]... series) {
        Chart chart = new Chart(new Workbook(), type, width, height);
        chart.getTitle().setText("T");
        for (double[] values : series) {
            chart.getNSeries().add("S", Arrays.stream(values).boxed().toArray());
        }
        return chart;
    }

    private static byte[] save(Chart chart, int format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChartConverter(chart).save(out, new ImageOptions(format));
        return out.toByteArray();
    }

    private static BufferedImage render(Chart chart) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(save(chart, 5)));
    }

    /** Pixels of an exact colour in each column of the image, and the whole count last. */
    private static int[] columns(BufferedImage image, int rgb) {
        int[] counts = new int[image.getWidth() + 1];
        // the image is one pixel wider than the chart
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    counts[x]++;
                    counts[image.getWidth()]++;
                }
            }
        }
        return counts;
    }

    private static int total(BufferedImage image, int rgb) {
        int[] counts = columns(image, rgb);
        return counts[counts.length - 1];
    }

    /** Lowest row holding a pixel of an exact colour, -1 if none. */
    private static int bottom(BufferedImage image, int rgb) {
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** Leftmost column holding a pixel of an exact colour, -1 if none. */
    private static int left(BufferedImage image, int rgb) {
        int[] counts = columns(image, rgb);
        for (int x = 0; x < image.getWidth(); x++) {
            if (counts[x] > 0) {
                return x;
            }
        }
        return -1;
    }

    /** Heights of the bars (runs of at least 10 columns) of an exact colour, left to right. */
    private static int[] bars(BufferedImage image, int rgb) {
        int[] counts = columns(image, rgb);
        int[] heights = new int[0];
        for (int x = 0, start = 0; x < image.getWidth(); x++) {
            if (counts[x] == 0) {
                start = x + 1;
            } else if (x - start == 10) {
                heights = Arrays.copyOf(heights, heights.length + 1);
            }
            if (x - start >= 10) {
                heights[heights.length - 1] = Math.max(heights[heights.length - 1], counts[x]);
            }
        }
        return heights;
    }

    /** A scatter or bubble chart of one series; the arrays are X, Y and (bubbles) sizes. */
    private static Chart xy(int type, int width, int height, double[]... columns) {
        Workbook book = new Workbook();
        Cells cells = book.getWorksheets().get(0).getCells();
        Object[][] data = new Object[columns.length][columns[0].length];
        for (int c = 0; c < columns.length; c++) {
            for (int i = 0; i < columns[c].length; i++) {
                data[c][i] = cells.get((char) ('A' + c) + Integer.toString(i + 1));
                ((Cell) data[c][i]).putValue(columns[c][i]);
            }
        }
        Chart chart = new Chart(book, type, width, height);
        ASeries series = chart.getNSeries().add("S", data[1]);
        series.setCategories(data[0]);
        if (columns.length > 2) {
            series.setBubbleSizes(data[2]);
        }
        return chart;
    }

    @Test
    void columnHeightsFollowTheValuesAndThePlotFillsTheImage() throws Exception {
        for (int[] size : new int[][] { { 400, 300 }, { 600, 400 }, { 300, 200 } }) {
            BufferedImage image = render(chart(16, size[0], size[1], new double[] { 10, 30 }));
            int[] heights = bars(image, BLUE);
            assertEquals(3.0, (double) heights[1] / heights[0], 0.1, size[0] + "x" + size[1]);
            // the value 0 sits just above the category labels at the bottom
            assertTrue(bottom(image, BLUE) > size[1] - 60, size[0] + "x" + size[1] + ": " + bottom(image, BLUE));
            // a hidden value axis takes no room, and its scale still places the bars
            Chart hidden = chart(16, size[0], size[1], new double[] { 10, 30 });
            hidden.getValueAxis().setVisible(false);
            BufferedImage bare = render(hidden);
            heights = bars(bare, BLUE);
            assertEquals(3.0, (double) heights[1] / heights[0], 0.1, "hidden " + size[0] + "x" + size[1]);
            assertTrue(left(bare, BLUE) < left(image, BLUE) - 10, left(bare, BLUE) + " " + left(image, BLUE));
            image = render(xy(264, size[0], size[1], new double[] { 10, 90 }, new double[] { 0, 50 }));
            assertTrue(bottom(image, BLUE) > size[1] - 60, "scatter " + size[0] + "x" + size[1] + ": " + bottom(image, BLUE));
        }
    }

    @Test
    void stackedColumnsShareOneBarAndSecondaryAxisSeriesDrawOnTheirScale() throws Exception {
        // stacked and 100% stacked (with a negative share): each category is one bar of both
        for (int type : new int[] { 18, 22 }) {
            BufferedImage image = render(chart(type, new double[] { 5, 8 }, new double[] { 3, -2 }));
            int[] blue = columns(image, BLUE), red = columns(image, RED);
            int shared = 0;
            for (int x = 0; x < blue.length - 1; x++) {
                shared += blue[x] > 0 && red[x] > 0 ? 1 : 0;
            }
            assertTrue(shared > 60, "type " + type + ": " + shared);
        }
        // 100% column, bar, line and area charts label their value axis 0% ... 100%, a negative
        // share as a negative percentage
        for (int type : new int[] { 22, 23, 35, 131 }) {
            Chart percent = chart(type, new double[] { 5, 8 }, new double[] { 3, -2 });
            percent.getValueAxis().setNumber(new DecimalFormat("0%"));
            assertArrayEquals(save(percent, 5), save(chart(type, new double[] { 5, 8 }, new double[] { 3, -2 }), 5), "type " + type);
        }
        // the second series on the secondary axis: its bars follow its own values
        Chart chart = chart(16, new double[] { 10, 30, 20 }, new double[] { 400, 100, 300 });
        chart.getNSeries().get(1).setPlotOnSecondAxis(true);
        BufferedImage image = render(chart);
        int[] red = bars(image, RED);
        assertEquals(3, red.length);
        assertEquals(4.0, (double) red[0] / red[1], 0.15);
        assertEquals(3.0, (double) red[2] / red[1], 0.15);
        // on the primary categories (over the first series' bars, apart from its legend key),
        // and the hidden secondary category axis takes no room
        int[] blue = columns(image, BLUE), reds = columns(image, RED);
        int blueOnly = 0;
        for (int x = 0; x < blue.length - 1; x++) {
            blueOnly += blue[x] > 0 && reds[x] == 0 ? 1 : 0;
        }
        assertTrue(blueOnly < 12, "" + blueOnly);
        assertTrue(bottom(image, RED) > 300 - 60, "" + bottom(image, RED));
    }

    @Test
    void barsAndLinesAndAreasDrawEverySeries() throws Exception {
        for (int type : new int[] { 17, 32, 40, 128, 131 }) {
            BufferedImage image = render(chart(type, new double[] { 5, 8, 3 }, new double[] { 4, 2, 6 }));
            assertTrue(total(image, BLUE) > 30, "series 1 of type " + type);
            assertTrue(total(image, RED) > 30, "series 2 of type " + type);
        }
    }

    @Test
    void pieSlicesFollowTheShares() throws Exception {
        BufferedImage image = render(chart(64, new double[] { 1, 3 }));
        double blue = total(image, BLUE), red = total(image, RED);
        assertEquals(0.25, blue / (blue + red), 0.02);
        // a ring per series, first innermost, in its series' (legend) colour: ring areas 7:9:11
        image = render(chart(1088, new double[] { 1, 3 }, new double[] { 1, 3 }, new double[] { 1, 3 }));
        assertEquals(9 / 7.0, total(image, RED) / (double) total(image, BLUE), 0.1);
        assertEquals(11 / 7.0, total(image, GREEN) / (double) total(image, BLUE), 0.1);
        assertDoesNotThrow(() -> save(chart(68, new double[] { 1, 2, 3 }), 5));
    }

    @Test
    void bubblesScaleWithTheirSizesInsideThePlot() throws Exception {
        int[] diameters = bars(render(xy(257, 400, 300, new double[] { 10, 40, 90 }, new double[] { 50, 20, 80 },
                new double[] { 2, 3, 4 })), BLUE);
        assertEquals(3, diameters.length, Arrays.toString(diameters));
        assertEquals(1.5, (double) diameters[1] / diameters[0], 0.15);
        assertEquals(2.0, (double) diameters[2] / diameters[0], 0.15);
        assertTrue(diameters[2] < 75, "largest bubble " + diameters[2]);
        Chart plain = xy(257, 400, 300, new double[] { 10, 40, 90 }, new double[] { 50, 20, 80 }, new double[] { 2, 3, 4 });
        plain.getNSeries().get(0).setValues(new Object[] { 50.0, 20.0, 80.0 }); // Y as plain numbers: the sizes still count
        assertArrayEquals(diameters, bars(render(plain), BLUE));
    }

    @Test
    void scatterPlacesPointsByTheirXValues() throws Exception {
        int[] blue = columns(render(xy(264, 400, 300, new double[] { 10, 90 }, new double[] { 50, 50 })), BLUE);
        int left = 400, right = 0;
        for (int x = 0; x < 400; x++) {
            if (blue[x] > 0) {
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
        }
        assertTrue(right - left > 150, left + ".." + right);
    }

    @Test
    void percentChartsSaveWithACategoryOfZeros() throws Exception {
        for (int type : new int[] { 22, 23, 35, 131 }) {
            assertDoesNotThrow(() -> save(chart(type, new double[] { 5, 0, 2 }, new double[] { 3, 0, 4 }), 5), "type " + type);
        }
        // the 100% line runs through the empty category at 0
        assertTrue(total(render(chart(35, new double[] { 5, 0, 2 }, new double[] { 3, 0, 4 })), BLUE) > 200);
    }

    @Test
    void stackedLinesDrawInTheirSeriesColours() throws Exception {
        for (int type : new int[] { 33, 35 }) {
            assertTrue(total(render(chart(type, new double[] { 5, 8, 3 }, new double[] { 4, 2, 6 })), BLUE) > 200, "type " + type);
            Chart chart = chart(type, new double[] { 5, 8, 3 }, new double[] { 4, 2, 6 });
            chart.getNSeries().get(0).getBorder().setColor(Color.fromRgb(0x00FF00));
            assertTrue(total(render(chart), 0x00FF00) > 100, "coloured, type " + type);
        }
    }

    @Test
    void imageFormatIsChosenByCode() {
        byte[] png = save(chart(16, new double[] { 1 }), 5);
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
        byte[] bmp = save(chart(16, new double[] { 1 }), 1);
        assertArrayEquals(new byte[] { 'B', 'M' }, Arrays.copyOf(bmp, 2));
        assertThrows(IllegalArgumentException.class, () -> save(chart(16, new double[] { 1 }), 9));
        RuntimeException e = assertThrows(RuntimeException.class, () -> save(chart(16, new double[] { 1 }), 2));
        assertEquals("Cannot find output file format encoder.", e.getMessage());
    }
}
