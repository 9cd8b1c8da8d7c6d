/*
 * Draws every point of every series as a filled circle with an outline. The centre's x comes from
 * the point's scale on the category axis and its y from the raw value on the value axis. A first
 * pass finds the largest point size over all series. Each circle's size passed to ShapeRenderer is
 * then that point's share of the largest size times three quarters of an axis-derived size. Colors
 * follow the chart style and whether the series is smooth. The palette built during paint is what
 * getStyle returns afterwards.
 */
package com.aspose.chart.render;

import com.aspose.chart.Chart2;
import com.aspose.chart.ChartGroup;
import com.aspose.chart.ChartRenderer;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.enums.ChartStyle;

import java.awt.Color;
import java.awt.Graphics2D;

public class BubblePainter extends ChartRenderer {
	/**
	 * Rebuilt from the series count at the start of every paint, so it is null until paint has run
	 * once.
	 */
	private ColorConstants palette;

	public BubblePainter(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(getSeriesCount());
		ValueAxis2 yValueAxis = getValueData();
		ValueAxis2 xValueAxis = getCategoryData();
		double maxSize = 0.0D;
		// Series and point indexes are 1-based here; maxSize ends as the largest size over all
		// points of all series.
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			for (int j = 1; j <= series.getSeries(i).getPoints().getCount(); j++) {
				maxSize = Math.max(maxSize, series.getSeries(i).getPoint(j)
						.getSize());
			}

		}

		// Takes the smaller of the two axes' length times extent over value range, so bubbles fit
		// the tighter axis.
		double size = Math.min(
				yValueAxis.getLength() * yValueAxis.getHeight2()
						/ (yValueAxis.getMaximum() - yValueAxis.getMinimum()),
				xValueAxis.getLength()
						* xValueAxis.getWidth2()
						/ (xValueAxis.getMaximum() - xValueAxis.getMinimum()));
		// Worked example: size 40 gives scaleFactor 30, and a point of size 5 with maxSize 10 is
		// drawn with 30 * 5 / 10 = 15.
		double scaleFactor = size * 0.75D;
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			Series chartSeries = series.getSeries(i);
			for (int j = 1; j <= chartSeries.getPoints().getCount(); j++) {
				DataLabels2 point = chartSeries.getPoint(j);

				double x = xValueAxis.valueToPosition(point.getScale());
				double y = yValueAxis.valueToPosition(point.getRawValue());
				Chart2 chart = getGroup().getChart();
				// A smooth series colors each point by its point number j; otherwise the whole
				// series shares one color by series index. Under EXCEL2003STYLE, getSeriesPaint
				// takes a zero-based index, while the palette takes a one-based one.
				if (chartSeries.isSmooth()) {
					if (chart.getStyle() == ChartStyle.EXCEL2003STYLE)
						g.setPaint(getSeriesPaint(chartSeries, j - 1));
					else
						g.setColor(this.palette.getColor(j));
				} else if (chart.getStyle() == ChartStyle.EXCEL2003STYLE) {
					g.setPaint(getSeriesPaint(chartSeries,
							chartSeries.getIndex() - 1));
				} else {
					g.setColor(this.palette.getColor(chartSeries.getIndex()));
				}

				ShapeRenderer.fillCircle(g, x, y, scaleFactor
						* point.getSize() / maxSize);

				// A visible border is outlined in black under EXCEL2003STYLE and in the fill's
				// palette color otherwise; a hidden border falls back to the border's own paint.
				if (point.getBorder().isVisible()) {
					if (chart.getStyle() == ChartStyle.EXCEL2003STYLE) {
						g.setColor(Color.black);
					} else {
						g.setColor(this.palette.getColor(chartSeries.isSmooth() ? j : i));
					}
				} else
					g.setPaint(point.getBorder().getPaint());

				ShapeRenderer.drawCircle(g, x, y, scaleFactor
						* point.getSize() / maxSize);
			}
		}
	}

	/**
	 * Returns the palette made by the most recent paint call.
	 */
	public ColorConstants getStyle() {
		return this.palette;
	}
}
