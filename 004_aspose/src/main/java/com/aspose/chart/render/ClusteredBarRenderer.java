/*
 * Draws vertical clustered bars: each series gets its own slot in every category from getBarX, and
 * each bar runs from the value axis origin to the point's value. A second pass over all series
 * paints the data labels on top of every bar. The palette field is rebuilt in paint and read by
 * both passes, so drawSeries and drawLabels rely on paint having set it.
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
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ClusteredBarRenderer extends BarRendererBase {
	private ColorConstants palette;

	public ClusteredBarRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g2) {
		SeriesCollection series = this.getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(series.getSeriesCount());
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			this.drawSeries(g2, series.getSeries(i), i - 1);
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			this.drawLabels(g2, series.getSeries(i), i - 1);
		}
	}

	/**
	 * Places a label for each visible point according to its position setting, then pulls it back
	 * inside the render bounds.
	 */
	private void drawLabels(Graphics2D g2, Series series, int index) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 value = this.getValueData();
		double bw = this.getBarSize();
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 pt = points.getItem(i + 1);
			double x = this.getBarX(i, index);
			// y2 is the bar's upper screen edge, the smaller of the value and origin positions,
			// and foo is its height, so y2 + foo / 2 is the bar's centre.
			double y2 = Math.min(value.valueToPosition(pt.getRawValue()), value.valueToPosition(value.getOrigin()));
			double foo = Math.abs(value.valueToLength(pt.getRawValue()));
			g2.setPaint(this.palette.getColor(series.getIndex()));
			if (pt.isVisible()) {
				TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(),
						value.getUnitDivisor()));
				
				label.measure(g2);
				label.getFill().setFilled(false);
				label.setCenterX(x + bw / 2);

				switch (pt.getPosition()) {
				case CENTER:
					label.setCenterY(y2 + foo / 2);
					break;
				case INSIDE_END:
					// INSIDE_END anchors the label to the value end from inside the bar. A
					// negative bar on a normal axis ends at the bottom, so the label's bottom goes
					// there, and a reversed axis swaps the edge.
					if (pt.getRawValue() < value.getOrigin()) {
						if (value.isReversed())
							label.setTop(value.valueToPosition(pt.getRawValue()));
						else
							label.setBottom(value.valueToPosition(pt.getRawValue()));
					} else {
						if (value.isReversed())
							label.setBottom(value.valueToPosition(pt.getRawValue()));
						else
							label.setTop(value.valueToPosition(pt.getRawValue()));
					}
					break;
				// INSIDE_BASE anchors the label to the origin from the bar's side; OUTSIDE_END
				// below uses the value end from outside, which is the edge opposite to INSIDE_END.
				case INSIDE_BASE:
					if (pt.getRawValue() < value.getOrigin()) {
						if (value.isReversed())
							label.setBottom(value.valueToPosition(value.getOrigin()));
						else
							label.setTop(value.valueToPosition(value.getOrigin()));
					} else {
						if (value.isReversed())
							label.setTop(value.valueToPosition(value.getOrigin()));
						else
							label.setBottom(value.valueToPosition(value.getOrigin()));
					}
					break;
				case OUTSIDE_END:
					if (pt.getRawValue() < value.getOrigin()) {
						if (value.isReversed())
							label.setBottom(value.valueToPosition(pt.getRawValue()));
						else
							label.setTop(value.valueToPosition(pt.getRawValue()));
					} else {
						if (value.isReversed())
							label.setTop(value.valueToPosition(pt.getRawValue()));
						else
							label.setBottom(value.valueToPosition(pt.getRawValue()));
					}
					break;
				default:
					label.setCenterY(y2 + foo / 2);
					break;
				}
				// The bottom clamp runs first, so a label taller than the bounds ends up aligned
				// to the top.
				if (label.getBottom() > getRenderBounds().getMaxY()) {
					label.setBottom(getRenderBounds().getMaxY());
				}
				if (label.getTop() < getRenderBounds().getY()) {
					label.setTop(getRenderBounds().getY());
				}

				label.paint(g2);
			}
		}
	}

	public void drawSeries(Graphics2D g2, Series series, int index) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 value = this.getValueData();
		double bw = this.getBarSize();
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 pt = points.getItem(i + 1);
			if (pt.isAutomatic()) {
				continue;
			}
			double x = this.getBarX(i, index);
			double y2 = Math.min(value.valueToPosition(pt.getRawValue()), value.valueToPosition(value.getOrigin()));
			double foo = Math.abs(value.valueToLength(pt.getRawValue()));

			// change series color
			Chart2 chart = this.getGroup().getChart();
			// Smooth series pick the colour by point position i, so each bar gets its own colour;
			// other series use the series' getIndex.
			if (series.isSmooth()) {
				if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
					g2.setPaint(getSeriesPaint(series, i));
				else
					g2.setColor(this.palette.getColor(i + 1));
			} else {
				if (chart.getStyle() == ChartStyle.EXCEL2003STYLE) {
					g2.setPaint(getSeriesPaint(series, series.getIndex() - 1));
				} else {
					g2.setColor(this.palette.getColor(series.getIndex()));
				}
			}
			// A non-automatic font paint, sized to the bar rectangle, replaces the series colour
			// for the fill.
			if (!pt.getFont().isAutomatic()) {
				g2.setPaint(pt.getFont().getPaint(new Rectangle2D.Double(x, y2, bw, foo)));
			}
			ShapeRenderer.fillRectangle(g2, x, y2, bw, foo);
			// The outline is black when the border is none under EXCEL2003STYLE; otherwise the
			// border's own paint is used.
			if (pt.getBorder().isNone() && chart.getStyle() == ChartStyle.EXCEL2003STYLE)
				g2.setPaint(Color.black);
			else
				g2.setPaint(pt.getBorder().getPaint());
			g2.setStroke(new BasicStroke(pt.getBorder().getWeight()));
			ShapeRenderer.drawRectangle(g2, x, y2, bw, foo);

		}

	}
}
