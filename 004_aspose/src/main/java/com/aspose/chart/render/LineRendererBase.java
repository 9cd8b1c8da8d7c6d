package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.TextLabel;
import com.aspose.chart.enums.ChartStyle;
import com.aspose.chart.enums.MarkerStyle;

import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Common part of the renderers that join points with lines: the series line paint, the point
 * markers (drawn only when markers are switched on) and the value labels.
 */
public abstract class LineRendererBase extends CategoryRenderer {
	private boolean markers;

	public LineRendererBase(ChartGroup group) {
		super(group);
	}

	public void setMarkers(boolean markers) {
		this.markers = markers;
	}

	public boolean isMarkers() {
		return markers;
	}

	/**
	 * The series' own line paint when it is not automatic; otherwise the automatic colour of its
	 * 1-based index, from the converter in the 2003 style and from the palette in the 2007 style.
	 */
	protected Paint getLinePaint(Series series) {
		if (!series.getSeriesFill().isAutomatic()) {
			return series.getSeriesFill().getPaint();
		}
		if (series.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
			return getSeriesPaint(series, series.getIndex() - 1);
		}
		return getStyle().getColor(series.getIndex());
	}

	/**
	 * Draws the marker of a point at x, y; index is the 1-based series number, which picks the
	 * style of an automatic marker.
	 */
	protected void drawPoint(Graphics2D g, DataLabels2 point, double x, double y, int index) {
		if (!markers) {
			return;
		}
		MarkerStyle style = point.getMarkerStyle();
		if (style == MarkerStyle.xlMarkerStyleAutomatic) {
			style = ShapeRenderer.getMarkerStyle(index);
		}
		if (style == MarkerStyle.xlMarkerStyleNone) {
			return;
		}
		Paint paint = getLinePaint(point.getGroup());
		g.setPaint(point.getNumberFont().isAutomatic() ? paint : point.getNumberFont().getDefaultPaint());
		ShapeRenderer.fillMarker(g, x, y, point.getMarkerSize(), style);
		g.setPaint(paint);
		ShapeRenderer.drawMarker(g, x, y, point.getMarkerSize(), style);
	}

	/**
	 * Draws the label of a point whose labels are shown, centred above x, y.
	 */
	protected void drawLabel(Graphics2D g, DataLabels2 point, double x, double y, double divisor) {
		if (!point.isVisible()) {
			return;
		}
		TextLabel label = TextLabel.createLabel(point.formatValue(point.getSeriesIndex(), divisor));
		label.measure(g);
		label.getFill().setFilled(false);
		label.setCenterX(x);
		label.setBottom(y - point.getMarkerSize());
		label.paint(g);
	}
}
