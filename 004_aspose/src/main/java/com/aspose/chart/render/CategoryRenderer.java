/*
 * Maps a one-based category number to an x coordinate, shifting half a step inward when points sit
 * between tick marks; for example, left 10 and step 40 give 30, or 10 without the shift.
 */
package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ChartRenderer;

import java.awt.geom.Rectangle2D;

public abstract class CategoryRenderer extends ChartRenderer {
	public CategoryRenderer(ChartGroup group) {
		super(group);
	}

	protected double getCategoryPosition(int offset) {
		double step = this.getCategoryAxis().getStepSize();
		double ticks = this.getCategoryAxis().isBetweenCategories() ? 0.5 : 0;
		Rectangle2D bounds = this.getRenderBounds();

		if (this.getCategoryAxis().isReversed()) {
			return bounds.getMaxX() - (offset + ticks - 1) * step;
		} else {
			return bounds.getX() + (offset + ticks - 1) * step;
		}
	}
}
