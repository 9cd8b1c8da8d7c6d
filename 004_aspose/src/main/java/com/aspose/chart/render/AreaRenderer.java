/*
 * Draws a stacked area chart: each series is laid over the running totals of the series before it.
 * Each pair of neighbouring categories becomes one filled quadrilateral, and data labels follow in
 * a second pass. Running totals live in maxs, which is indexed from zero while series and points
 * are numbered from one. getCategoryPosition supplies x and the value axis turns totals into y.
 * Every area is painted before any label, so later series cannot cover earlier labels.
 */
package com.aspose.chart.render;

import com.aspose.chart.Chart2;
import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.TextLabel;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.enums.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

public class AreaRenderer extends CategoryRenderer {
    /**
     * Rebuilt at the start of every paint call from the series count; series i reads entry i + 1
     * for its borders.
     */
    private ColorConstants palette;

    public AreaRenderer(ChartGroup group) {
        super(group);
    }

    @Override
    public void paint(Graphics2D g2) {
        SeriesCollection series = this.getGroup().getSeriesCollection();
        this.palette = ColorConstants.create(this.getSeriesCount());
        ValueAxis2 value = this.getValueData();

        // maxs[j] is the stacked total at point j + 1 of the series drawn so far. Example: series
        // [2, 4] then [1, 3] leave maxs at [2, 4], then [3, 7].
        double[] maxs = new double[series.getMaxPointCount()];

        for (int i = 1; i <= series.getSeriesCount(); i++) {
            Series set = series.getSeries(i);

            // newy is this series' top at the first category and oldy its baseline; both are read
            // before maxs[0] grows.
            double newy = value.valueToPosition(maxs[0] + set.getPoint(1).getRawValue());
            double newx = this.getCategoryPosition(1);
            double oldy = value.valueToPosition(maxs[0]);

            maxs[0] += set.getPoint(1).getRawValue();

            // draw first line
            set.getPoint(1).getBorder().setPaint((Paint) this.palette.getColor(i + 1));
            // The border paint was just set to the palette colour, and black replaces it only when
            // the border is none under EXCEL2003STYLE. drawLine takes ints, so this edge is
            // truncated to whole pixels.
            if (set.getPoint(1).getBorder().isNone() && set.getChart().getStyle() ==ChartStyle.EXCEL2003STYLE) 
            	g2.setPaint(Color.black);
            else
            	g2.setPaint(set.getPoint(1).getBorder().getPaint());
            g2.setStroke(new BasicStroke(set.getPoint(1).getBorder().getWeight()));

            g2.drawLine((int) newx, (int) newy, (int) newx, (int) oldy);

            for (int j = 2; j <= set.getPoints().getCount(); j++) {
                double tmpy = value.valueToPosition(maxs[j - 1] + set.getPoint(j).getRawValue());
                double tmpx = this.getCategoryPosition(j);

                // draw area
                GeneralPath path = new GeneralPath();
                // The path runs previous top, current top, current baseline, previous baseline. In
                // the example, series two at the second category spans totals 3 to 7 on top and 2
                // to 4 below.
                path.moveTo((float) newx, (float) newy);
                path.lineTo((float) tmpx, (float) tmpy);
                path.lineTo((float) tmpx, (float) value.valueToPosition(maxs[j - 1]));
                path.lineTo((float) newx, (float) oldy);

                Chart2 chart = this.getGroup().getChart();
                // Smooth series take their fill from the loop position i; other series use their
                // own getIndex, less one for getSeriesPaint.
                if (set.isSmooth()) {
                	if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
                        g2.setPaint(getSeriesPaint(set, i));
                    else
                    	g2.setColor(this.palette.getColor(i + 1));
                } else {
                	if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
                        g2.setPaint(getSeriesPaint(set, set.getIndex() - 1));
                    else
                    	g2.setColor(this.palette.getColor(set.getIndex()));
                }
                g2.fill(path);

                DataLabels2 pt = set.getPoint(j);
                // draw border
                pt.getBorder().setPaint((Paint) this.palette.getColor(i + 1));
                if (pt.getBorder().isNone() && chart.getStyle()==ChartStyle.EXCEL2003STYLE) 
                	g2.setPaint(Color.black);
                else
                	g2.setPaint(pt.getBorder().getPaint());
                g2.setStroke(new BasicStroke(pt.getBorder().getWeight()));
                // Only the top and bottom edges are stroked here; the vertical sides are drawn
                // once, at the first and last category.
                ShapeRenderer.drawLine(g2, newx, newy, tmpx, tmpy);
                ShapeRenderer.drawLine(g2, tmpx, value.valueToPosition(maxs[j - 1]), newx, oldy);

                // The baseline is read before this point's value is added; otherwise the next
                // segment would start at its own top.
                oldy = value.valueToPosition(maxs[j - 1]);
                maxs[j - 1] += set.getPoint(j).getRawValue();

                newy = tmpy;
                newx = tmpx;
            }

            // draw last line
            set.getPoint(1).getBorder().setPaint((Paint) this.palette.getColor(i + 1));
            if (set.getPoint(1).getBorder().isNone() && set.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) 
                g2.setPaint(Color.black);
            else
            	g2.setPaint(set.getPoint(1).getBorder().getPaint());
            g2.setStroke(new BasicStroke(set.getPoint(1).getBorder().getWeight()));
            g2.drawLine((int) newx, (int) newy, (int) newx, (int) oldy);
        }

        // draw data label
        maxs = new double[series.getMaxPointCount()];
        for (int i = 1; i <= series.getSeriesCount(); i++) {
            Series set = series.getSeries(i);

            for (int j = 1; j <= set.getPoints().getCount(); j++) {
                DataLabels2 pt = set.getPoint(j);
                // Middle of the series' band is the running total plus half the value, so series
                // two's second label sits at 4 + 1.5 = 5.5.
                double y = value.valueToPosition(maxs[j - 1] + pt.getRawValue() / 2);
                double x = this.getCategoryPosition(j);
                maxs[j - 1] += pt.getRawValue();
                if (pt.isVisible()) {
                    TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(),
                            value.getUnitDivisor()));

                    label.measure(g2);
                    label.getFill().setFilled(false);
                    label.setCenterX(x);
                    label.setCenterY(y);

                    label.paint(g2);
                }
            }
        }
    }
}
