/*
 * Paints stacked horizontal bars. In each category, positive values grow outward from a running
 * positive total, and zero and negative values grow from a separate running negative total. paint
 * runs two passes over all series: first all bars, then all labels, so no later bar covers an
 * earlier label. Both passes recompute the same geometry from the shared totals array, which paint
 * zeroes before each pass. Series and points are 1-based in the collections and 0-based as
 * arguments to the draw methods.
 */
package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.Chart2;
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

public class HorizontalBarPainter extends BarRendererBase {
	/**
	 * Built anew in each paint from the series count; drawBars reads it for fills and borders.
	 */
	private ColorConstants palette;

	public HorizontalBarPainter(ChartGroup group) {
		super(group);
		// The group's overlap is set to 100 once, at construction, before any painting.
		group.setOverlap(100);
	}

	@Override
	public void paint(Graphics2D g) {
		int styleIndex = getSeriesCount();
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(styleIndex);

		// per category: [0] positive running total, [1] negative running total
		double[][] totals = new double[series.getMaxPointCount()][2];
		for (int i = 0; i < series.getMaxPointCount(); i++) {
			totals[i][0] = 0.0D;
			totals[i][1] = 0.0D;
		}
		// Series are drawn in order, so each one stacks on the totals left by the series before
		// it.
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawBars(g, series.getSeries(i), i - 1, totals);
		}
		// drawBars has advanced every running total; without this reset the labels would start
		// from the full stack sums and sit beyond the bars.
		for (int i = 0; i < series.getMaxPointCount(); i++) {
			totals[i][0] = 0.0D;
			totals[i][1] = 0.0D;
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			drawLabels(g, series.getSeries(i), i - 1, totals);
		}
	}

	/**
	 * Mirrors the geometry of drawBars exactly, so each label lands on its own bar. The running
	 * totals advance even for hidden labels, which keeps later series aligned.
	 */
	private void drawLabels(Graphics2D g, Series series, int index,
			double[][] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		double barSize = getBarWidth();
		double categorySize = 0.0D;
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 point = points.getItem(i + 1);
			double yValue = point.getRawValue();
			// y1 is the bar's top pixel row for this category and series.
			double y1 = getBarY(i, index);
			double y2 = 0.0D;
			double ya = 0.0D;
			// Worked example: positive total 3 and value 2 span values 3 to 5. ya becomes the
			// smaller of the two pixel positions and y2 the pixel width between them. A value of 0
			// takes the negative branch and gives a zero-width bar.
			if (yValue > 0.0D) {
				double y1a = valueAxis.valueToPosition(totals[i][0]);
				double y2a = valueAxis.valueToPosition(totals[i][0] + yValue);
				y2 = Math.abs(y1a - y2a);
				ya = Math.min(y1a, y2a);
				totals[i][0] += yValue;
			} else {
				// The arguments here are swapped relative to drawBars, but min and abs make ya and
				// y2 come out the same.
				double y1a = valueAxis.valueToPosition(totals[i][1] + yValue);
				double y2a = valueAxis.valueToPosition(totals[i][1]);
				y2 = Math.abs(y1a - y2a);
				ya = Math.min(y1a, y2a);
				totals[i][1] += yValue;
			}

			if (point.isVisible()) {
				TextLabel label = TextLabel.createLabel(point.formatValue(point.getSeriesIndex(), valueAxis.getUnitDivisor()));
				label.measure(g);
				label.getFill().setFilled(false);
				// Every label is centred vertically on its bar; only the horizontal anchor depends
				// on the position setting.
				label.setCenterY(y1 + barSize / 2.0D);

				switch (point.getPosition()) {
				case CENTER:
					label.setCenterX(ya + y2 / 2.0D);
					break;
				// The base end of the bar flips sides when the value axis is reversed or the value
				// is on the negative stack.
				case INSIDE_BASE:
					if (valueAxis.isReversed() != (yValue <= 0.0D))
						label.setRight(ya + y2);
					else {
						label.setLeft(ya);
					}
					break;
				// Places the label at the edge opposite to the one INSIDE_BASE uses, with the same
				// flip rule.
				case INSIDE_END:
					if (valueAxis.isReversed() != (yValue <= 0.0D))
						label.setLeft(ya);
					else {
						label.setRight(ya + y2);
					}
					break;
				// Any position this painter does not handle is centred like CENTER.
				default:
					label.setCenterX(ya + y2 / 2.0D);
				}

				label.paint(g);
			}
		}
	}

	/**
	 * Fills, then outlines, one bar per point. Stacking follows the sign rules in drawLabels, and
	 * the shared totals are advanced as it goes.
	 */
	private void drawBars(Graphics2D g, Series series, int index,
			double[][] totals) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 valueAxis = getValueData();
		double barSize = getBarWidth();
		double categorySize = 0.0D;
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 point = points.getItem(i + 1);
			double yValue = point.getRawValue();
			double y1 = getBarY(i, index);
			double y2 = 0.0D;
			double ya = 0.0D;
			if (yValue > 0.0D) {
				double y1a = valueAxis.valueToPosition(totals[i][0]);
				double y2a = valueAxis.valueToPosition(totals[i][0] + yValue);
				y2 = Math.abs(y1a - y2a);
				ya = Math.min(y1a, y2a);
				totals[i][0] += yValue;
			} else {
				double y1a = valueAxis.valueToPosition(totals[i][1]);
				double y2a = valueAxis.valueToPosition(totals[i][1] + yValue);
				y2 = Math.abs(y1a - y2a);
				ya = Math.min(y1a, y2a);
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
			// The arguments are left x ya, top y1, width y2 and height barSize.
			ShapeRenderer.fillRectangle(g, ya, y1, y2, barSize);

			if (series.isSmooth()) {
				point.getBorder().setPaint((Paint) this.palette.getColor(i + 1));
			} else {
				point.getBorder().setPaint(
						(Paint) this.palette.getColor(series.getIndex()));
			}
			g.setPaint(point.getBorder().getPaint());
			// The outline stroke width is the border's weight.
			g.setStroke(new BasicStroke(point.getBorder().getWeight()));
			ShapeRenderer.drawRectangle(g, ya, y1, y2, barSize);
		}
	}
}
