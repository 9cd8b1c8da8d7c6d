package com.aspose.chart2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.cells.Chart;
import com.aspose.cells.ImageOptions;
import com.aspose.cells.Workbook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ChartConverterTest {
    private static final int BLUE = 0x4F81BD, RED = 0xC0504D;

    private static Chart chart(int type, double[]... series) {
        Chart chart = new Chart(new Workbook(), type, 400, 300);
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

    @Test
    void columnHeightsFollowTheValues() throws Exception {
        int[] blue = columns(render(chart(16, new double[] { 10, 30 })), BLUE);
        int first = 0, second = 0;
        for (int x = 0; x < 200; x++) {
            first = Math.max(first, blue[x]);
        }
        for (int x = 200; x < 400; x++) {
            second = Math.max(second, blue[x]);
        }
        assertEquals(3.0, (double) second / first, 0.1);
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
        image = render(chart(1088, new double[] { 1, 1 }));
        assertEquals(1.0, total(image, BLUE) / (double) total(image, RED), 0.05);
    }

    @Test
    void scatterPlacesPointsByTheirXValues() throws Exception {
        Workbook book = new Workbook();
        com.aspose.cells.Cells cells = book.getWorksheets().get(0).getCells();
        Object[] xs = new Object[2], ys = new Object[2];
        for (int i = 0; i < 2; i++) {
            xs[i] = cells.get("A" + (i + 1));
            cells.get("A" + (i + 1)).putValue(i == 0 ? 10.0 : 90.0);
            ys[i] = cells.get("B" + (i + 1));
            cells.get("B" + (i + 1)).putValue(50.0);
        }
        Chart chart = new Chart(book, 264, 400, 300);
        chart.getNSeries().add("S", ys).setCategories(xs);
        int[] blue = columns(render(chart), BLUE);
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
