package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.ValueAxis2;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * Draws each series as a line through its values, one point per category. Lines, markers and
 * labels are drawn in three passes, so markers and labels sit above every line.
 */
public class LineRenderer extends LineRendererBase {
	private ColorConstants palette;

	public LineRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(getSeriesCount());
		ValueAxis2 valueAxis = getValueData();
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			Series s = series.getSeries(i);
			SeriesCollection2 points = s.getPoints();
			g.setPaint(getLinePaint(s));
			g.setStroke(new BasicStroke(s.getSeriesFill().isAutomatic() ? 2f : s.getSeriesFill().getWeight()));
			for (int j = 2; j <= points.getCount(); j++) {
				ShapeRenderer.drawLine(g, getCategoryPosition(j - 1),
						valueAxis.valueToPosition(points.getItem(j - 1).getRawValue()),
						getCategoryPosition(j), valueAxis.valueToPosition(points.getItem(j).getRawValue()));
			}
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for (int j = 1; j <= points.getCount(); j++) {
				drawPoint(g, points.getItem(j), getCategoryPosition(j),
						valueAxis.valueToPosition(points.getItem(j).getRawValue()), series.getSeries(i).getIndex());
			}
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for (int j = 1; j <= points.getCount(); j++) {
				drawLabel(g, points.getItem(j), getCategoryPosition(j),
						valueAxis.valueToPosition(points.getItem(j).getRawValue()), valueAxis.getUnitDivisor());
			}
		}
	}

	@Override
	public ColorConstants getStyle() {
		return this.palette;
	}
}
