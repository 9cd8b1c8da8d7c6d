/*
 * Paints stacked vertical bars. In each category, positive values stack from a running positive
 * total, and zero and negative values stack from a separate running negative total. paint first
 * draws the bars of every series, then the labels of every series, so labels stay above all bars.
 * Both passes rebuild identical geometry from one totals array, which is zeroed before each pass.
 * The constructor fixes the group's overlap at 100 before any painting.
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

public class VerticalBarPainter extends BarRendererBase {
	/**
	 * Created from the series count on each paint and read by drawBars for fills and border
	 * colors.
	 */
	private ColorConstants palette;

	public VerticalBarPainter(ChartGroup group) {
		super(group);
		group.setOverlap(100);
	}

	@Override
	public void paint(Graphics2D g) {
		this.palette = ColorConstants.create(getSeriesCount());
		SeriesCollection series = getGroup().getSeriesCollection();
		// The longest series sets how many categories need running totals.
		int pointCount = series.getMaxPointCount();

		// per category: [0] positive running total, [1] negative running total
		double[][] totals = new double[pointCount][2];
		for (int i = 0; i < pointCount; i++) {
			totals[i][0] = 0.0D;
			totals[i][1] = 0.0D;
		}
		// Order matters: each series stacks on the totals that the earlier series left.
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawBars(g, series.getSeries(i), i - 1, totals);
		}
		// Without this reset the labels would start from the finished stack sums and float beyond
		// the bars.
		for (int i = 0; i < pointCount; i++) {
			totals[i][0] = 0.0D;
			totals[i][1] = 0.0D;
		}
		for (int i = 1; i <= series.getSeriesCount(); i++)
			drawLabels(g, series.getSeries(i), i - 1, totals);
	}

	/**
	 * Repeats the stacking arithmetic of drawBars, so each label matches its bar. Totals advance
	 * whether or not the label is shown.
	 */
	private void drawLabels(Graphics2D g, Series series, int index,
			double[][] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		double categorySize = getBarSize();
		double barSize = 0.0D;
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 point = points.getItem(i + 1);
			double yValue = point.getRawValue();
			// x1 is the bar's left pixel column for this category and series.
			double x1 = getBarX(i, index);
			double y1 = 0.0D;
			double y2 = 0.0D;
			// Worked example: positive total 3 and value 2 cover values 3 to 5. y1 is the smaller,
			// upper pixel position and y2 the pixel height between them. A zero value goes to the
			// negative branch and gives a zero-height bar.
			if (yValue > 0.0D) {
				double y2a = valueAxis.valueToPosition(totals[i][0] + yValue);
				double y1a = valueAxis.valueToPosition(totals[i][0]);
				y2 = Math.abs(y1a - y2a);
				y1 = Math.min(y1a, y2a);
				totals[i][0] += yValue;
			} else {
				double y1a = valueAxis.valueToPosition(totals[i][1]);
				double y2a = valueAxis.valueToPosition(yValue
						+ totals[i][1]);
				y2 = Math.abs(y1a - y2a);
				y1 = Math.min(y1a, y2a);
				totals[i][1] += yValue;
			}

			if (point.isVisible()) {
				TextLabel label = TextLabel.createLabel(point.formatValue(point.getSeriesIndex(), valueAxis.getUnitDivisor()));
				label.measure(g);
				label.getFill().setFilled(false);
				// Labels are centred horizontally on the bar; only the vertical anchor depends on
				// the position setting.
				label.setCenterX(x1 + categorySize / 2.0D);

				switch (point.getPosition()) {
				case CENTER:
					label.setCenterY(y1 + y2 / 2.0D);
					break;
				// Java2D y grows downward, so the base is the bottom edge unless the axis is
				// reversed or the value is on the negative stack.
				case INSIDE_BASE:
					if (valueAxis.isReversed() != (yValue <= 0.0D))
						label.setTop(y1);
					else {
						label.setBottom(y1 + y2);
					}
					break;
				// Uses the edge opposite to INSIDE_BASE under the same flip rule.
				case INSIDE_END:
					if (valueAxis.isReversed() != (yValue <= 0.0D))
						label.setBottom(y1 + y2);
					else {
						label.setTop(y1);
					}
					break;
				// Unhandled positions are centred like CENTER.
				default:
					label.setCenterY(y1 + y2 / 2.0D);
				}

				label.paint(g);
			}
		}
	}

	/**
	 * Fills and then outlines one bar per point while advancing the shared positive or negative
	 * totals.
	 */
	private void drawBars(Graphics2D g, Series series, int index,
			double[][] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		double categorySize = getBarSize();
		double barSize = 0.0D;
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 point = points.getItem(i + 1);
			double yValue = point.getRawValue();
			double x1 = getBarX(i, index);
			double y1 = 0.0D;
			double y2 = 0.0D;
			if (yValue > 0.0D) {
				double y2a = valueAxis.valueToPosition(totals[i][0] + yValue);
				double y1a = valueAxis.valueToPosition(totals[i][0]);
				y2 = Math.abs(y1a - y2a);
				y1 = Math.min(y1a, y2a);
				totals[i][0] += yValue;
			} else {
				double y1a = valueAxis.valueToPosition(totals[i][1]);
				double y2a = valueAxis.valueToPosition(yValue
						+ totals[i][1]);
				y2 = Math.abs(y1a - y2a);
				y1 = Math.min(y1a, y2a);
				totals[i][1] += yValue;
			}

			// A smooth series varies the color per point and a plain one per series.
			// EXCEL2003STYLE uses getSeriesPaint with a zero-based index; other styles use the
			// palette with a one-based index.
			Chart2 chart = getGroup().getChart();
			if (series.isSmooth()) {
				if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
					g.setPaint(getSeriesPaint(series, i));
				else
					g.setColor(this.palette.getColor(i + 1));
			} else if (chart.getStyle() == ChartStyle.EXCEL2003STYLE) {
				g.setPaint(getSeriesPaint(series, series.getIndex() - 1));
			} else {
				g.setColor(this.palette.getColor(series.getIndex()));
			}

			// The width is one pixel narrower than categorySize, leaving a one-pixel gap after
			// each bar.
			ShapeRenderer.fillRectangle(g, x1, y1, categorySize - 1.0D, y2);

			if (series.isSmooth()) {
				point.getBorder().setPaint((Paint) this.palette.getColor(i + 1));
			} else {
				point.getBorder().setPaint(
						(Paint) this.palette.getColor(series.getIndex()));
			}
			g.setPaint(point.getBorder().getPaint());
			// The outline stroke width comes from the border's weight.
			g.setStroke(new BasicStroke(point.getBorder().getWeight()));
			ShapeRenderer.drawRectangle(g, x1, y1, categorySize - 1.0D, y2);
		}
	}
}
