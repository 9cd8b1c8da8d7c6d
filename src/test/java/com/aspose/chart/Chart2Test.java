package com.aspose.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisType;
import com.aspose.chart.enums.ChartType;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Chart2Test {

    /** A chart of one series per values array, named A, B, ... */
    private static Chart2 chart(ChartType type, double[]... series) {
        Chart2 chart = new Chart2();
        chart.setChartType(type);
        for (int i = 0; i < series.length; i++) {
            Series s = new Series(chart);
            chart.getSeriesCollection().addSeries(s);
            s.setName(String.valueOf((char) ('A' + i)));
            for (double v : series[i]) {
                DataLabels2 point = new DataLabels2();
                point.setRawValue(v);
                s.addPoint(point);
            }
        }
        return chart;
    }

    private static ValueAxis2 scaled(Chart2 chart) {
        ValueAxis2 axis = (ValueAxis2) chart.getAxisByType(AxisType.xlValue, AxisGroup.xlPrimary);
        axis.calculateScale();
        return axis;
    }

    private static void assertScale(double min, double max, double step, ValueAxis2 axis) {
        assertEquals(min, axis.getMinimum(), 1e-9);
        assertEquals(max, axis.getMaximum(), 1e-9);
        assertEquals(step, axis.getValueStep(), 1e-9);
    }

    @Test
    void automaticScaleRoundsToNiceSteps() {
        assertScale(0, 50, 5, scaled(chart(ChartType.xlColumnClustered, new double[] { 12, 47, 33 })));
        // mostly negative data is scaled mirrored
        assertScale(-60, 20, 10, scaled(chart(ChartType.xlColumnClustered, new double[] { -50, 10 })));
        // shares of a 100% stacked group stop at 1
        assertScale(0, 1, 0.1, scaled(chart(ChartType.xlColumnStacked100, new double[] { 3, 1 }, new double[] { 1, 3 })));
        // with a negative share the unit is 0.2, and every step gets its label: 1, 0.8 ... -0.4
        ValueAxis2 axis = scaled(chart(ChartType.xlColumnStacked100, new double[] { 3, 1 }, new double[] { -1, 1 }));
        assertScale(-0.4, 1, 0.2, axis);
        assertEquals(8, axis.getLabelCount());
    }

    @Test
    void fixedBoundsAndUnitAreKept() {
        Chart2 chart = chart(ChartType.xlColumnClustered, new double[] { 12, 47, 33 });
        ValueAxis2 axis = (ValueAxis2) chart.getAxisByType(AxisType.xlValue, AxisGroup.xlPrimary);
        axis.setAutoMax(false);
        axis.setMaximum(200);
        axis.setAutoMajorUnit(false);
        axis.setValueStep(40);
        axis.calculateScale();
        assertScale(0, 200, 40, axis);
        assertEquals(6, axis.getLabelCount());
    }

    @Test
    void legendHasAnEntryPerSeriesOrPerPieSlice() {
        Chart2 column = chart(ChartType.xlColumnClustered, new double[] { 1, 2 }, new double[] { 3, 4 }, new double[] { 5, 6 });
        Chart2 pie = chart(ChartType.xlPie, new double[] { 1, 2, 3, 4 });
        for (Chart2 chart : new Chart2[] { column, pie }) {
            Graphics2D g = new BufferedImage(601, 401, BufferedImage.TYPE_INT_ARGB).createGraphics();
            chart.paint(g);
            g.dispose();
        }
        ChartGroupCollection entries = column.getLegend().getEntries();
        assertEquals(3, entries.getCount());
        assertEquals("C", entries.getGroup(3).getName().getText());
        entries = pie.getLegend().getEntries();
        assertEquals(4, entries.getCount());
        assertEquals("2", entries.getGroup(2).getName().getText());
    }
}
