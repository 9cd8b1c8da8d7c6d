/*
 * Draws percent-stacked lines. For each category, the values are divided by the sum of the
 * absolute values of every series in that category. Each series is then plotted at the cumulative
 * sum up to and including itself. paint draws all line segments first, then all point markers,
 * then all labels. Each of these passes gets its own freshly zeroed running-totals array, because
 * every pass advances the totals as it walks the series in order. The factors array is computed
 * once and shared read-only by the three passes.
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

public class PercentStackedLinePainter extends LineRendererBase {
	/**
	 * Created from the series count in each paint; drawLines uses it for the default line color.
	 */
	private ColorConstants palette;

	public PercentStackedLinePainter(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		int style = getSeriesCount();
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(style);
		// Running raw sums per category for the line pass; new Java arrays start at zero.
		double[] totals = new double[series.getMaxPointCount()];
		// sum of absolute values per category, used to normalize to percentages
		double[] factors = new double[series.getMaxPointCount()];
		// Points past the end of a shorter series are skipped. Example: values 2, 3 and -5 in one
		// category give a factor of 10 and stacked positions 0.2, 0.5 and 0.0. A category whose
		// values are all zero gets factor 1, so its points sit at 0.
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			for (int j = 0; j < series.getMaxPointCount(); j++) {
				if (j < series.getSeries(i).getPoints().getCount()) {
					factors[j] += Math.abs(series.getSeries(i).getPoints()
							.getItem(j + 1).getRawValue());
				}
			}
		}
		// Replacing 0 with 1 keeps the divisions below from yielding NaN.
		for (int j = 0; j < factors.length; j++)
			if (factors[j] == 0) factors[j] = 1;

		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawLines(g, series.getSeries(i), i - 1, totals, factors);
		}
		// The marker and label passes each need totals starting at zero again, so each gets a new
		// array.
		double[] totals2 = new double[series.getMaxPointCount()];
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawPoints(g, series.getSeries(i), i - 1, totals2, factors);
		}
		double[] totals3 = new double[series.getMaxPointCount()];
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawLabels(g, series.getSeries(i), i - 1, totals3, factors);
		}
	}

	/**
	 * Recomputes the same normalized y as the other passes. The y includes this point's own value,
	 * so each label sits on that series' stacked point. Totals advance even when a label is
	 * hidden.
	 */
	private void drawLabels(Graphics2D g, Series series, int index,
			double[] totals, double[] factors) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		for (int i = 1; i <= points.getCount(); i++) {
			DataLabels2 point = points.getItem(i);

			double x = getCategoryPosition(i);
			double y = valueAxis.valueToPosition((totals[(i - 1)] + point
					.getRawValue()) / factors[(i - 1)]);

			totals[(i - 1)] += point.getRawValue();

			if (point.isVisible()) {
				TextLabel label = TextLabel.createLabel(point.formatValue(
						point.getSeriesIndex(), valueAxis.getUnitDivisor()));
				label.measure(g);
				label.getFill().setFilled(false);

				// In Java2D y grows downward, so ABOVE aligns the label's bottom to the point and
				// BELOW aligns its top.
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

				// Keeps the label inside the render bounds vertically. The top check runs last, so
				// a label taller than the bounds ends with its top on the bounds' top.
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
	 * Draws one marker per point at its normalized stacked position. drawPoint receives a
	 * one-based series number, index + 1.
	 */
	public void drawPoints(Graphics2D g, Series series, int index,
			double[] totals, double[] factors) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();

		for (int i = 1; i <= points.getCount(); i++) {
			DataLabels2 point = points.getItem(i);

			double x = getCategoryPosition(i);
			double y = valueAxis.valueToPosition((totals[(i - 1)] + point
					.getRawValue()) / factors[(i - 1)]);

			totals[(i - 1)] += point.getRawValue();

			drawPoint(g, point, x, y, index + 1);
		}
	}

	/**
	 * Item 1 is read before the loop, so each series is expected to have at least one point. Every
	 * later point adds a segment from the previous stacked position to its own, with totals
	 * advancing in category order.
	 */
	public void drawLines(Graphics2D g, Series series, int index,
			double[] totals, double[] factors) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();

		double yValue = points.getItem(1).getRawValue();
		double x1 = getCategoryPosition(1);
		double y1 = valueAxis.valueToPosition((totals[0] + yValue) / factors[0]);

		totals[0] += yValue;
		for (int i = 2; i <= points.getCount(); i++) {
			DataLabels2 point = points.getItem(i);

			yValue = point.getRawValue();

			double x2 = getCategoryPosition(i);
			double y2 = valueAxis.valueToPosition((totals[(i - 1)] + yValue)
					/ factors[(i - 1)]);

			totals[(i - 1)] += yValue;
			// Color and stroke precedence runs as follows. The default is the palette color at a
			// 2-pixel stroke. The point's border, if not automatic, sets paint and weight. Failing
			// that, the group's series fill, if not automatic, sets them. Failing that,
			// EXCEL2003STYLE swaps in the series paint but keeps the 2-pixel stroke.
			g.setColor(this.palette.getColor(series.getIndex()));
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

			// The current end becomes the start of the next segment.
			x1 = x2;
			y1 = y2;
		}
	}

	/**
	 * Returns the palette from the most recent paint.
	 */
	@Override
	public ColorConstants getStyle() {
		return this.palette;
	}
}
