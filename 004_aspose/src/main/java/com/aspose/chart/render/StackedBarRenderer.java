/*
 * Draws horizontal stacked bars scaled to fractions of each category's total size. Categories run
 * down the chart through getBarY and values run across it, so y3 holds a horizontal coordinate and
 * x a vertical one. paint computes the per-category divisors maxs and running totals ss and hands
 * them to drawSeries for every series. It then resets and rebuilds them for drawLabels, so the
 * labels retrace the same segments. Positive values extend from zero in one direction, and zero or
 * negative values extend in the other.
 */
package com.aspose.chart.render;

import com.aspose.chart.Chart2;
import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.TextLabel;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.enums.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;

public class StackedBarRenderer extends BarRendererBase {
    private ColorConstants palette;

    public StackedBarRenderer(ChartGroup group) {
        super(group);

        // Overlap 100 keeps every series of a category in one bar slot, because getBarY then adds
        // no per-series offset.
        group.setOverlap(100);
    }

    @Override
    public void paint(Graphics2D g2) {
        SeriesCollection series = this.getGroup().getSeriesCollection();
        this.palette = ColorConstants.create(series.getSeriesCount());
        // ss[i][0] accumulates the positive values and ss[i][1] the negative values already
        // stacked in category i + 1.
        double[][] ss = new double[series.getMaxPointCount()][2];
        for (int i = 0; i < series.getMaxPointCount(); i++) {
            ss[i][0] = 0;
            ss[i][1] = 0;
        }
        // Absolute-value total per category, used as the divisor for every segment end so that
        // positives and negatives together span a length of 1. Example: values 2 and -2 give 4,
        // placing the positive segment from 0 to 0.5 and the negative one from -0.5 to 0.
        double[] maxs = new double[this.getCategoryAxis().getCategoryCount()];
        for (int i = 1; i <= series.getSeriesCount(); i++) {
            int count = series.getSeries(i).getPoints().getCount();
            for (int j = 0; j < count; j++) {
                maxs[j] += Math.abs(series.getSeries(i).getPoints().getItem(j + 1).getRawValue());
            }
        }

        for (int i = 1; i <= series.getSeriesCount(); i++)
            this.drawSeries(g2, series.getSeries(i), i - 1, ss, maxs);

        // drawSeries has advanced ss; zeroing it and rebuilding maxs lets drawLabels start from
        // the same state.
        for (int i = 0; i < this.getCategoryAxis().getCategoryCount(); i++) {
            ss[i][0] = 0;
            ss[i][1] = 0;
            maxs[i] = 0;
        }
        for (int i = 1; i <= series.getSeriesCount(); i++) {
            int count = series.getSeries(i).getPoints().getCount();
            for (int j = 0; j < count; j++) {
                maxs[j] += Math.abs(series.getSeries(i).getPoints().getItem(j + 1).getRawValue());
            }
        }
        for (int i = 1; i <= series.getSeriesCount(); i++)
            this.drawLabels(g2, series.getSeries(i), i - 1, ss, maxs);

    }

    private void drawLabels(Graphics2D g2, Series series, int index, double[][] ss, double[] maxs) {
        SeriesCollection2 points = series.getPoints();
        ValueAxis2 value = this.getValueData();
        double bw = this.getBarWidth();
        double y3 = 0;

        for (int i = 0; i < points.getCount(); i++) {
            DataLabels2 pt = points.getItem(i + 1);
            double raw = pt.getRawValue();
            double x = this.getBarY(i, index);
            double y2 = 0;
            if (raw > 0) {
                y3 = value.valueToPosition(ss[i][0] / maxs[i]);
                y2 = Math.abs(y3 - value.valueToPosition((ss[i][0] + raw) / maxs[i]));
                y3 = Math.min(y3, value.valueToPosition((ss[i][0] + raw) / maxs[i]));
                ss[i][0] += raw;
            } else {
                y3 = value.valueToPosition((ss[i][1] + raw) / maxs[i]);
                y2 = Math.abs(y3 - value.valueToPosition(ss[i][1] / maxs[i]));
                y3 = Math.min(y3, value.valueToPosition(ss[i][1] / maxs[i]));
                ss[i][1] += raw;
            }

            if (pt.isVisible()) {
                TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(),
                        value.getUnitDivisor()));

                label.measure(g2);
                label.getFill().setFilled(false);
                // x holds the bar's top edge, so this centres the label across the bar's
                // thickness; the switch below sets only the position along the value axis.
                label.setCenterY(x + bw / 2);

                switch (pt.getPosition()) {
                    case CENTER:
                        label.setCenterX(y3 + y2 / 2);
                        break;
                    // The edge used for the segment's end flips with the axis direction and the sign.
                    // INSIDE_BASE below uses the opposite edge.
                    case INSIDE_END:
                        if (value.isReversed() != (raw <= 0))
                            label.setLeft(y3);
                        else
                            label.setRight(y3 + y2);
                        break;
                    case INSIDE_BASE:
                        if (value.isReversed() != (raw <= 0))
                            label.setRight(y3 + y2);
                        else
                            label.setLeft(y3);
                        break;
                    // Any other position setting, OUTSIDE_END included, centres the label along
                    // its segment.
                    default:
                        label.setCenterX(y3 + y2 / 2);
                        break;
                }
                label.paint(g2);
            }
        }
    }

    public void drawSeries(Graphics2D g2, Series series, int index, double[][] ss, double[] maxs) {
        SeriesCollection2 points = series.getPoints();
        ValueAxis2 value = this.getValueData();
        double bw = this.getBarWidth();
        double y3 = 0;

        for (int i = 0; i < points.getCount(); i++) {
            DataLabels2 pt = points.getItem(i + 1);
            double raw = pt.getRawValue();
            double x = this.getBarY(i, index);
            double y2 = 0;
            // A positive segment runs from the positive total to that total plus raw; y3 ends as
            // the smaller coordinate and y2 as the width. Example: 3 stacked on 2 in a category
            // whose total is 6 spans 2/6 to 5/6.
            if (raw > 0) {
                y3 = value.valueToPosition(ss[i][0] / maxs[i]);
                y2 = Math.abs(y3 - value.valueToPosition((ss[i][0] + raw) / maxs[i]));
                y3 = Math.min(y3, value.valueToPosition((ss[i][0] + raw) / maxs[i]));
                ss[i][0] += raw;
            } else {
                // Zero and negative values extend the negative total: the segment spans from that
                // total plus raw back to the total.
                y3 = value.valueToPosition((ss[i][1] + raw) / maxs[i]);
                y2 = Math.abs(y3 - value.valueToPosition(ss[i][1] / maxs[i]));
                y3 = Math.min(y3, value.valueToPosition(ss[i][1] / maxs[i]));
                ss[i][1] += raw;
            }

            // change series color
            Chart2 chart = this.getGroup().getChart();
            // Smooth series take their colour per point position i; other series use the series'
            // getIndex, shifted down by one for getSeriesPaint.
            if (series.isSmooth()) {
                if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
                    g2.setPaint(getSeriesPaint(series, i));
                else
                    g2.setColor(this.palette.getColor(i + 1));
            } else {
                if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
                    g2.setPaint(getSeriesPaint(series, series.getIndex() - 1));
                else
                    g2.setColor(this.palette.getColor(series.getIndex()));
            }

            // Arguments are left, top, width and height: the value span runs across and the bar
            // thickness bw runs down.
            ShapeRenderer.fillRectangle(g2, y3, x, y2, bw);
            
            // The outline paint is replaced before it is read, using a palette colour chosen the
            // same way as the non-EXCEL2003STYLE fill, so no black fallback applies here.
            if(series.isSmooth()) 
            	pt.getBorder().setPaint((Paint) this.palette.getColor(i + 1));
            else
            	pt.getBorder().setPaint((Paint) this.palette.getColor(series.getIndex()));
            g2.setPaint(pt.getBorder().getPaint());
            g2.setStroke(new BasicStroke(pt.getBorder().getWeight()));
            ShapeRenderer.drawRectangle(g2, y3, x, y2, bw);
        }
    }
}
