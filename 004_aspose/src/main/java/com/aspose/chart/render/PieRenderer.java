package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ChartRenderer;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.ShapeRenderer;
import com.aspose.chart.TextLabel;
import com.aspose.chart.enums.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * Draws the first series of the group as slices of a circle filling the plot area's inner square,
 * each slice's angle in proportion to its share of the sum of the absolute values. Slices start at
 * the group's first-slice angle and run clockwise; an exploded slice is pulled out from the centre
 * by its explosion percentage of the radius.
 */
public class PieRenderer extends ChartRenderer {
	private ColorConstants palette;
	/** The 1-based series paint draws. */
	int ring = 1;

	public PieRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		Series series = getGroup().getSeries(ring);
		if (series == null) {
			return;
		}
		SeriesCollection2 points = series.getPoints();
		this.palette = ColorConstants.create(points.getCount());
		Rectangle2D bounds = getRenderBounds();
		double total = series.getAbsoluteSum();
		double maxExplosion = 0;
		for (int i = 1; i <= points.getCount(); i++) {
			maxExplosion = Math.max(maxExplosion, getExplosion(points.getItem(i)));
		}
		// The exploded slices must stay inside the bounds.
		double radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2 / (1 + maxExplosion / 100);
		double start = getGroup().getSecondSize();
		for (int pass = 0; pass < 2; pass++) {
			double angle = start;
			for (int i = 1; i <= points.getCount(); i++) {
				DataLabels2 pt = points.getItem(i);
				double extent = total == 0 ? 0 : 360 * Math.abs(pt.getRawValue()) / total;
				// Angles run clockwise from 12 o'clock, so the middle direction is (sin, -cos).
				double middle = Math.toRadians(angle + extent / 2);
				double shift = radius * getExplosion(pt) / 100;
				double cx = bounds.getCenterX() + shift * Math.sin(middle);
				double cy = bounds.getCenterY() - shift * Math.cos(middle);
				if (pass == 0) {
					drawSlice(g, series, pt, i, cx, cy, radius, angle, extent);
				} else if (pt.isVisible()) {
					TextLabel label = TextLabel.createLabel(pt.formatValue(pt.getSeriesIndex(), 1));
					label.measure(g);
					label.getFill().setFilled(false);
					label.setCenterX(cx + getLabelRadius(radius) * Math.sin(middle));
					label.setCenterY(cy - getLabelRadius(radius) * Math.cos(middle));
					label.paint(g);
				}
				angle += extent;
			}
		}
	}

	/** Distance of a slice's value label from the centre. */
	double getLabelRadius(double radius) {
		return radius * 0.65;
	}

	/**
	 * Explosion in percent of the radius: the series' (kept by the group as its scale) plus the
	 * point's own.
	 */
	double getExplosion(DataLabels2 pt) {
		return getGroup().getScale() + pt.getAngle();
	}

	/**
	 * Fills one slice with the point's own fill, or the automatic colour of its 1-based index, and
	 * outlines it.
	 */
	void drawSlice(Graphics2D g, Series series, DataLabels2 pt, int index, double cx, double cy,
			double radius, double angle, double extent) {
		boolean style2003 = getGroup().getChart().getStyle() == ChartStyle.EXCEL2003STYLE;
		Paint fill = style2003 ? getSeriesPaint(series, index - 1) : this.palette.getColor(index);
		if (!pt.getFont().isAutomatic()) {
			fill = pt.getFont().getDefaultPaint();
		}
		g.setPaint(fill);
		fillShape(g, cx, cy, radius, angle, extent);
		if (pt.getBorder().isAutomatic()) {
			g.setPaint(style2003 ? Color.black : Color.white);
		} else {
			g.setPaint(pt.getBorder().getPaint());
		}
		g.setStroke(new BasicStroke(pt.getBorder().getWeight()));
		drawShape(g, cx, cy, radius, angle, extent);
	}

	void fillShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.fillArc(g, cx, cy, radius, angle, extent);
	}

	void drawShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.drawArc(g, cx, cy, radius, angle, extent);
	}

	@Override
	public ColorConstants getStyle() {
		return this.palette;
	}
}
