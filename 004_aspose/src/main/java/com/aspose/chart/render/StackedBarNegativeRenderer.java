/*
 * Draws vertical stacked bars scaled to fractions of each category's total size. Positive values
 * stack upward from zero, and zero or negative values stack downward. paint fills the running
 * totals ss and the divisors maxs, then passes them through drawSeries for every series. It then
 * zeroes and rebuilds them and repeats the same walk in drawLabels, so the labels land on the
 * segments just drawn.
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

public class StackedBarNegativeRenderer extends BarRendererBase {
	private ColorConstants palette;
	public StackedBarNegativeRenderer(ChartGroup group) {
		super(group);
		// Full overlap puts every series of a category in one slot: getBarX adds no per-series
		// shift, and getBarSize yields one bar width.
		group.setOverlap(100);
	}

	@Override
	public void paint(Graphics2D g2) {
		SeriesCollection series = this.getGroup().getSeriesCollection();
        int count = series.getMaxPointCount();
        this.palette = ColorConstants.create(series.getSeriesCount());
        // ss[i][0] is the positive total and ss[i][1] the negative total stacked so far in
        // category i + 1.
        double[][] ss = new double[count][2];
        for (int i = 0; i < count; i++) {
            ss[i][0] = 0;
            ss[i][1] = 0;
        }
        // Sum of absolute values per category; dividing by it maps a category's positive and
        // negative stacks onto a combined length of 1. Example: values 3, -1 and 2 give 6, so the
        // positives reach 5/6 and the negative stack reaches -1/6.
        double[] maxs = new double[this.getCategoryAxis().getCategoryCount()];
        for (int i = 1; i <= series.getSeriesCount(); i++) {
            int cnt = series.getSeries(i).getPoints().getCount();
            for (int j = 0; j < cnt; j++) {
                maxs[j] += Math.abs(series.getSeries(i).getPoints().getItem(j + 1).getRawValue());
            }
        }

        for (int i = 1; i <= series.getSeriesCount(); i++)
            this.drawSeries(g2, series.getSeries(i), i - 1, ss, maxs);

        // drawSeries has advanced ss, so it is zeroed before the label pass walks the stacks
        // again.
        for (int i = 0; i < count; i++) {
            ss[i][0] = 0;
            ss[i][1] = 0;
            maxs[i] = 0;
        }
        for (int i = 1; i <= series.getSeriesCount(); i++) {
            int cnt = series.getSeries(i).getPoints().getCount();
            for (int j = 0; j < cnt; j++) {
                maxs[j] += Math.abs(series.getSeries(i).getPoints().getItem(j + 1).getRawValue());
            }
        }
        for (int i = 1; i <= series.getSeriesCount(); i++)
            this.drawLabels(g2, series.getSeries(i), i - 1, ss, maxs);
	}

	private void drawLabels(Graphics2D g2, Series series, int index, double[][] ss, double[] maxs) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 value = this.getValueData();
		double bw = this.getBarSize();
		double y3 = 0;

		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 pt = points.getItem(i + 1);
			double raw = pt.getRawValue();
			double x = this.getBarX(i, index);
			double y2 = 0;
			// Repeats the segment arithmetic of drawSeries so each label follows its own segment.
			if (raw > 0) {
				y3 = value.valueToPosition((ss[i][0] + raw) / maxs[i]);
				y2 = Math.abs(y3 - value.valueToPosition(ss[i][0] / maxs[i]));
				y3 = Math.min(y3, value.valueToPosition(ss[i][0] / maxs[i]));
				ss[i][0] += raw;
			} else {
				y3 = value.valueToPosition(ss[i][1] / maxs[i]);
				y2 = Math.abs(value.valueToPosition((raw + ss[i][1]) / maxs[i]) - y3);
				y3 = Math.min(y3, value.valueToPosition((raw + ss[i][1]) / maxs[i]));
				ss[i][1] += raw;
			}

			if (pt.isVisible()) {
				TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(),
						value.getUnitDivisor()));

				label.measure(g2);
				label.getFill().setFilled(false);
				label.setCenterX(x + bw / 2);

				switch (pt.getPosition()) {
				case CENTER:
					label.setCenterY(y3 + y2 / 2);
					break;
				// For a positive value, INSIDE_END uses the segment's upper edge on a normal axis and
				// its lower edge on a reversed one; a negative value flips it. INSIDE_BASE does the
				// reverse.
				case INSIDE_END:
					if (value.isReversed() != (raw <= 0))
						label.setBottom(y3 + y2);
					else
						label.setTop(y3);
					break;
				case INSIDE_BASE:
					if (value.isReversed() != (raw <= 0))
						label.setTop(y3);
					else
						label.setBottom(y3 + y2);
					break;
				// Any other position, OUTSIDE_END included, centres the label on its segment.
				default:
					label.setCenterY(y3 + y2 / 2);
					break;
				}
				label.paint(g2);
			}
		}
	}

	public void drawSeries(Graphics2D g2, Series series, int index, double[][] ss, double[] maxs) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 value = this.getValueData();
		double bw = this.getBarSize();
		double y3 = 0;

		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 pt = points.getItem(i + 1);
			double raw = pt.getRawValue();
			double x = this.getBarX(i, index);
			double y2 = 0;
			// A positive value spans from the positive total to that total plus the value; y3
			// becomes the segment's upper screen edge and y2 its height. A zero value goes to the
			// negative branch and gets a segment of height zero.
			if (raw > 0) {
				y3 = value.valueToPosition((ss[i][0] + raw) / maxs[i]);
				y2 = Math.abs(y3 - value.valueToPosition(ss[i][0] / maxs[i]));
				y3 = Math.min(y3, value.valueToPosition(ss[i][0] / maxs[i]));
				ss[i][0] += raw;
			} else {
				// Negative segments hang from the negative total; in the example, -1 runs from 0
				// down to -1/6.
				y3 = value.valueToPosition(ss[i][1] / maxs[i]);
				y2 = Math.abs(value.valueToPosition((raw + ss[i][1]) / maxs[i]) - y3);
				y3 = Math.min(y3, value.valueToPosition((raw + ss[i][1]) / maxs[i]));
				ss[i][1] += raw;
			}

			// change series color
			Chart2 chart = this.getGroup().getChart();
			// Smooth series colour each bar by point position i; other series use the series'
			// getIndex.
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
			
			ShapeRenderer.fillRectangle(g2, x, y3, bw, y2);
			
			// The border paint is replaced before it is read, using a palette colour chosen the
			// same way as the non-EXCEL2003STYLE fill, so outlines always use a palette colour and
			// have no black fallback.
			if(series.isSmooth()) 
            	pt.getBorder().setPaint((Paint) this.palette.getColor(i + 1));
            else
            	pt.getBorder().setPaint((Paint) this.palette.getColor(series.getIndex()));
            g2.setPaint(pt.getBorder().getPaint());
            g2.setStroke(new BasicStroke(pt.getBorder().getWeight()));
            ShapeRenderer.drawRectangle(g2, x, y3, bw, y2);
		}
	}
}
