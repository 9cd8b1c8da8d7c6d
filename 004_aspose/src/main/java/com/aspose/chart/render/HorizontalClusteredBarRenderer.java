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

/**
 * Draws one bar per series side by side within each category, each growing horizontally from the
 * value axis origin. Categories run up the vertical axis.
 */
public class HorizontalClusteredBarRenderer extends BarRendererBase {
	private ColorConstants palette;

	public HorizontalClusteredBarRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g2) {
		SeriesCollection series = this.getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(series.getSeriesCount());
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			this.drawSeries(g2, series.getSeries(i), i - 1, false);
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			this.drawSeries(g2, series.getSeries(i), i - 1, true);
		}
	}

	/**
	 * Draws one series' bars, or with labels set its labels, centred on the bars' ends.
	 */
	private void drawSeries(Graphics2D g2, Series series, int index, boolean labels) {
		SeriesCollection2 points = series.getPoints();
		ValueAxis2 value = this.getValueData();
		double bh = this.getBarSize();
		Chart2 chart = this.getGroup().getChart();
		for (int i = 0; i < points.getCount(); i++) {
			DataLabels2 pt = points.getItem(i + 1);
			if (pt.isAutomatic()) {
				continue;
			}
			double y = this.getBarY(i, index);
			double end = value.valueToPosition(pt.getRawValue());
			double origin = value.valueToPosition(value.getOrigin());
			double x = Math.min(end, origin);
			double bw = Math.abs(end - origin);
			if (labels) {
				if (pt.isVisible()) {
					TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(), value.getUnitDivisor()));
					label.measure(g2);
					label.getFill().setFilled(false);
					label.setCenterY(y + bh / 2);
					label.setCenterX(end);
					label.paint(g2);
				}
				continue;
			}
			// Varied colours take one per category; otherwise one per series.
			int colour = series.isSmooth() ? i + 1 : series.getIndex();
			if (chart.getStyle() == ChartStyle.EXCEL2003STYLE) {
				g2.setPaint(getSeriesPaint(series, colour - 1));
			} else {
				g2.setColor(this.palette.getColor(colour));
			}
			if (!pt.getFont().isAutomatic()) {
				g2.setPaint(pt.getFont().getPaint(new Rectangle2D.Double(x, y, bw, bh)));
			}
			ShapeRenderer.fillRectangle(g2, x, y, bw, bh);
			if (pt.getBorder().isNone() && chart.getStyle() == ChartStyle.EXCEL2003STYLE)
				g2.setPaint(Color.black);
			else
				g2.setPaint(pt.getBorder().getPaint());
			g2.setStroke(new BasicStroke(pt.getBorder().getWeight()));
			ShapeRenderer.drawRectangle(g2, x, y, bw, bh);
		}
	}
}
