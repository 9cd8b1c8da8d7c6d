package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ShapeRenderer;

import java.awt.Graphics2D;

/**
 * A pie with a hole: the slices are ring segments whose inner radius is the group's hole size, in
 * percent of the outer radius.
 */
public class DoughnutRenderer extends PieRenderer {

	public DoughnutRenderer(ChartGroup group) {
		super(group);
	}

	@Override
	void fillShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.fillRingSegment(g, cx, cy, radius * getGroup().getHoleSize() / 100, radius, angle, extent);
	}

	@Override
	void drawShape(Graphics2D g, double cx, double cy, double radius, double angle, double extent) {
		ShapeRenderer.drawRingSegment(g, cx, cy, radius * getGroup().getHoleSize() / 100, radius, angle, extent);
	}
}
