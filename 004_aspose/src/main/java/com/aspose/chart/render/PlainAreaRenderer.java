package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.enums.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Draws each series as the area between its values and the value axis origin. Series are drawn in
 * order, so later series cover earlier ones.
 */
public class PlainAreaRenderer extends CategoryRenderer {
	private ColorConstants palette;

	public PlainAreaRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g2) {
		SeriesCollection series = this.getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(this.getSeriesCount());
		ValueAxis2 value = this.getValueData();
		double origin = value.valueToPosition(value.getOrigin());
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			Series set = series.getSeries(i);
			SeriesCollection2 points = set.getPoints();
			double[] lower = new double[points.getCount()];
			double[] upper = new double[points.getCount()];
			for (int j = 0; j < points.getCount(); j++) {
				lower[j] = origin;
				upper[j] = value.valueToPosition(points.getItem(j + 1).getRawValue());
			}
			fillBand(g2, set, lower, upper, this.palette);
		}
	}

	/**
	 * Fills the band between two rows of y positions, one per category, in the series' colour and
	 * outlines it.
	 */
	void fillBand(Graphics2D g2, Series set, double[] lower, double[] upper, ColorConstants palette) {
		if (upper.length == 0) {
			return;
		}
		Path2D band = new Path2D.Double();
		band.moveTo(getCategoryPosition(1), lower[0]);
		for (int j = 0; j < upper.length; j++) {
			band.lineTo(getCategoryPosition(j + 1), upper[j]);
		}
		for (int j = lower.length - 1; j >= 0; j--) {
			band.lineTo(getCategoryPosition(j + 1), lower[j]);
		}
		band.closePath();
		boolean style2003 = set.getChart().getStyle() == ChartStyle.EXCEL2003STYLE;
		if (!set.getBorder().isAutomatic()) {
			g2.setPaint(set.getBorder().getPaint(band));
		} else if (style2003) {
			g2.setPaint(getSeriesPaint(set, set.getIndex() - 1));
		} else {
			g2.setColor(palette.getColor(set.getIndex()));
		}
		g2.fill(band);
		if (set.getSeriesFill().isAutomatic()) {
			g2.setPaint(style2003 ? Color.black : g2.getPaint());
		} else {
			g2.setPaint(set.getSeriesFill().getPaint());
		}
		g2.setStroke(new BasicStroke(set.getSeriesFill().getWeight()));
		g2.draw(band);
	}
}
