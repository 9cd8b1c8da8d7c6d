package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.Series;
import com.aspose.chart.ShapeRenderer;

import java.awt.Graphics2D;

/**
 * A pie with a hole: one ring per series, the first innermost, sharing the band between the hole
 * (the group's hole size, in percent of the outer radius) and the outer radius.
 */
public class DoughnutRenderer extends PieRenderer {

	public DoughnutRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	public void paint(Graphics2D g) {
		for (ring = 1; ring <= getGroup().getSeriesCollection().getSeriesCount(); ring++) {
			super.paint(g);
		}
	}

	/** Outer radius of ring n (1-based), which is the inner radius of ring n + 1. */
	private double getRingRadius(double radius, double n) {
		double hole = radius * getGroup().getHoleSize() / 100;
		return hole + (radius - hole) * n / getGroup().getSeriesCollection().getSeriesCount();
	}

	@Override
	double getLabelRadius(double radius) {
		return getRingRadius(radius, ring - 0.5);
	}

	/** A ring takes its series' colour, as the legend shows it, not one per point. */
	@Override
	void drawSlice(Graphics2D g, Series series, DataLabels2 pt, int index, double cx, double cy,
			double radius, double angle, double extent) {
		super.drawSlice(g, series, pt, series.getIndex(), cx, cy, radius, angle, extent);
	}

	@Override
	void fillShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.fillRingSegment(g, cx, cy, getRingRadius(radius, ring - 1), getRingRadius(radius, ring), angle, extent);
	}

	@Override
	void drawShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.drawRingSegment(g, cx, cy, getRingRadius(radius, ring - 1), getRingRadius(radius, ring), angle, extent);
	}
}
