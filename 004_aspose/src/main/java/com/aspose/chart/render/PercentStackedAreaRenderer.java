package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ValueAxis2;

import java.awt.Graphics2D;

/**
 * Stacks the series as shares of each category's sum of absolute values, so the top series ends
 * at 100%. A series' band runs from the running share of the earlier series to that share plus
 * its own.
 */
public class PercentStackedAreaRenderer extends PlainAreaRenderer {

	public PercentStackedAreaRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g2) {
		SeriesCollection series = this.getGroup().getSeriesCollection();
		ColorConstants palette = ColorConstants.create(this.getSeriesCount());
		ValueAxis2 value = this.getValueData();
		int count = series.getMaxPointCount();
		double[] totals = new double[count];
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for (int j = 0; j < points.getCount(); j++) {
				totals[j] += Math.abs(points.getItem(j + 1).getRawValue());
			}
		}
		double[] shares = new double[count];
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			SeriesCollection2 points = series.getSeries(i).getPoints();
			double[] lower = new double[points.getCount()];
			double[] upper = new double[points.getCount()];
			for (int j = 0; j < points.getCount(); j++) {
				lower[j] = value.valueToPosition(shares[j]);
				if (totals[j] != 0) {
					shares[j] += points.getItem(j + 1).getRawValue() / totals[j];
				}
				upper[j] = value.valueToPosition(shares[j]);
			}
			fillBand(g2, series.getSeries(i), lower, upper, palette);
		}
	}
}
