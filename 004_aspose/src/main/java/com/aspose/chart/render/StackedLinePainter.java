/*
 * Draws stacked lines, where each series is plotted at the running raw sum of all earlier series
 * plus its own value in each category. paint makes three ordered passes over every series: line
 * segments, then point markers, then labels. All three share one totals array, which is zeroed
 * between passes because each pass advances it while walking the series. Unlike the bar painters,
 * negative values are simply added into the same running total rather than stacked separately.
 */
package com.aspose.chart.render;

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

public class StackedLinePainter extends LineRendererBase {
	/**
	 * Rebuilt from the series count at the start of each paint; drawLines uses it for default line
	 * colors.
	 */
	private ColorConstants palette;

	public StackedLinePainter(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		int styleIndex = getSeriesCount();
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(styleIndex);

		// One running sum per category, sized to the longest series.
		double[] totals = new double[series.getMaxPointCount()];
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawLines(g, series.getSeries(i), i - 1, totals);
		}
		// Without this reset the markers would be placed on top of the totals the line pass left
		// behind.
		for (int i = 0; i < series.getMaxPointCount(); i++) {
			totals[i] = 0.0D;
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawPoints(g, series.getSeries(i), i - 1, totals);
		}
		for (int i = 0; i < series.getMaxPointCount(); i++) {
			totals[i] = 0.0D;
		}
		for (int i = 1; i <= series.getSeriesCount(); i++)
			drawLabels(g, series.getSeries(i), i - 1, totals);
	}

	/**
	 * Worked example: values 2 then 3 from two series in one category put the markers at 2 and at
	 * 5 on the value axis.
	 */
	public void drawPoints(Graphics2D g, Series series, int index,
			double[] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();

		for (int i = 1; i <= points.getCount(); i++) {
			DataLabels2 point = points.getItem(i);

			double x = getCategoryPosition(i);
			double y = valueAxis.valueToPosition(totals[(i - 1)]
					+ point.getRawValue());

			totals[(i - 1)] += point.getRawValue();
			drawPoint(g, point, x, y, index + 1);
		}
	}

	/**
	 * Uses a zero-based loop, but yields the same stacked positions as drawPoints, so labels sit
	 * on their markers. Totals advance even for hidden labels.
	 */
	private void drawLabels(Graphics2D g, Series series, int index,
			double[] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 point = points.getItem(i + 1);
			double x = getCategoryPosition(i + 1);
			double y = valueAxis.valueToPosition(totals[i]
					+ point.getRawValue());
			totals[i] += point.getRawValue();
			if (point.isVisible()) {
				TextLabel label = TextLabel.createLabel(point.formatValue(
						point.getSeriesIndex(), valueAxis.getUnitDivisor()));
				label.measure(g);
				label.getFill().setFilled(false);

				// In Java2D y grows downward, so ABOVE pins the label's bottom to the point and
				// BELOW pins its top.
				switch (point.getPosition()) {
				case CENTER:
					label.setCenterX(x);
					label.setCenterY(y);
					break;
				case ABOVE:
					label.setCenterX(x);
					label.setBottom(y);
					break;
				case BELOW:
					label.setCenterX(x);
					label.setTop(y);
					break;
				case LEFT:
					label.setRight(x);
					label.setCenterY(y);
					break;
				case RIGHT:
					label.setLeft(x);
					label.setCenterY(y);
					break;
				default:
					label.setCenterX(x);
					label.setCenterY(y);
				}

				// Clamps vertically to the render bounds. The top check runs last and wins when a
				// label is taller than the bounds.
				if (label.getBottom() > getRenderBounds().getMaxY()) {
					label.setBottom(getRenderBounds().getMaxY());
				}
				if (label.getTop() < getRenderBounds().getY()) {
					label.setTop(getRenderBounds().getY());
				}
				label.paint(g);
			}
		}
	}

	/**
	 * The first point only seeds the start position, and each later point draws one segment from
	 * the previous stacked position. Item 1 is read unconditionally, so a series is expected to
	 * have at least one point.
	 */
	public void drawLines(Graphics2D g, Series series, int index, double[] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();

		double yValue = points.getItem(1).getRawValue();
		double x1 = getCategoryPosition(1);
		double y1 = valueAxis.valueToPosition(totals[0] + yValue);

		totals[0] += yValue;

		for (int i = 2; i <= points.getCount(); i++) {
			DataLabels2 point = points.getItem(i);

			yValue = point.getRawValue();
			double x2 = getCategoryPosition(i);
			double y2 = valueAxis.valueToPosition(totals[(i - 1)] + yValue);

			totals[(i - 1)] += yValue;
			// The default is the palette color, picked by the point's group index, at a 2-pixel
			// stroke. A non-automatic point border overrides both paint and weight. Otherwise a
			// non-automatic group series fill overrides them. Otherwise EXCEL2003STYLE replaces
			// only the paint.
			g.setColor(this.palette.getColor(point.getGroup().getIndex()));
			g.setStroke(new BasicStroke(2.0F));
			if (!point.getBorder().isAutomatic()) {
				g.setPaint(point.getBorder().getPaint());
				g.setStroke(new BasicStroke(point.getBorder().getWeight()));
			} else if (!point.getGroup().getSeriesFill().isAutomatic()) {
				g.setPaint(point.getGroup().getSeriesFill().getPaint());
				g.setStroke(new BasicStroke(point.getGroup().getSeriesFill()
						.getWeight()));
			}
			else if (series.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
				g.setPaint(getSeriesPaint(series, series.getIndex() - 1));
			}
			ShapeRenderer.drawLine(g, x1, y1, x2, y2);

			// Carries the current end forward as the next segment's start.
			x1 = x2;
			y1 = y2;
		}
	}

	/**
	 * Returns the palette made by the most recent paint.
	 */
	@Override
	public ColorConstants getStyle() {
		return this.palette;
	}
}
