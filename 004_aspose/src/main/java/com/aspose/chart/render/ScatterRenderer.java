package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.enums.ChartType;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Draws each point at its X value (the point scale, on the horizontal value axis) and its Y
 * value. The plain and marker types get markers, the line and smooth types join the points, and
 * the smooth types join them with curves.
 */
public class ScatterRenderer extends LineRendererBase {
	private ColorConstants palette;

	public ScatterRenderer(ChartGroup group) {
		super(group);
		ChartType type = group.getChartType();
		setMarkers(type != ChartType.xlXYScatterLinesNoMarkers && type != ChartType.xlXYScatterSmoothNoMarkers);
	}

	@Override
	public void paint(Graphics2D g) {
		SeriesCollection series = getGroup().getSeriesCollection();
		this.palette = ColorConstants.create(getSeriesCount());
		ValueAxis2 xAxis = getCategoryData();
		ValueAxis2 yAxis = getValueData();
		ChartType type = getGroup().getChartType();
		boolean smooth = type == ChartType.xlXYScatterSmooth || type == ChartType.xlXYScatterSmoothNoMarkers;
		if (type != ChartType.xlXYScatter) {
			for (int i = 1; i <= series.getSeriesCount(); i++) {
				Series s = series.getSeries(i);
				SeriesCollection2 points = s.getPoints();
				Path2D path = new Path2D.Double();
				for (int j = 1; j <= points.getCount(); j++) {
					double x = xAxis.valueToPosition(points.getItem(j).getScale());
					double y = yAxis.valueToPosition(points.getItem(j).getRawValue());
					if (j == 1) {
						path.moveTo(x, y);
					} else if (smooth) {
						// Control points a third of the way towards the neighbours.
						double x0 = path.getCurrentPoint().getX(), y0 = path.getCurrentPoint().getY();
						path.curveTo(x0 + (x - x0) / 3, y0, x - (x - x0) / 3, y, x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				g.setPaint(getLinePaint(s));
				g.setStroke(new BasicStroke(s.getSeriesFill().isAutomatic() ? 2f : s.getSeriesFill().getWeight()));
				g.draw(path);
			}
		}
		for (int i = 1; i <= series.getSeriesCount(); i++) {
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for (int j = 1; j <= points.getCount(); j++) {
				DataLabels2 point = points.getItem(j);
				double x = xAxis.valueToPosition(point.getScale());
				double y = yAxis.valueToPosition(point.getRawValue());
				g.setStroke(new BasicStroke(1f));
				drawPoint(g, point, x, y, series.getSeries(i).getIndex());
				drawLabel(g, point, x, y, yAxis.getUnitDivisor());
			}
		}
	}

	@Override
	public ColorConstants getStyle() {
		return this.palette;
	}
}
