/*
 * Places bars inside category steps using the group's gap and overlap percentages. getBarSize
 * gives the bar thickness, and getBarX or getBarY give the leading edge of bar slot index within
 * zero-based category value.
 */
package com.aspose.chart.render;

import com.aspose.chart.ChartGroup;
import com.aspose.chart.ChartRenderer;

abstract class BarRendererBase extends ChartRenderer {

	public BarRendererBase(ChartGroup group) {
		super(group);
	}

	public int getBarWidthPercent() {
		return this.getGroup().getGapWidth();
	}

	public int getOverlapPercent() {
		return this.getGroup().getOverlap();
	}

	public double getBarWidth() {
		return this.getBarSize();
	}

	public double getBarSize() {
		double base = this.getCategoryAxis().getStepSize();
		int series_count = this.getGroup().getSeriesCollection().getSeriesCount();
		// Example: step 60, two series, overlap 0 and gap 150 give 6000 / 350 ≈ 17.1. At overlap
		// 100 the series count cancels, and the same step gives 6000 / 250 = 24.
		return base * 100 / (series_count * 100 - this.getOverlapPercent() * (series_count - 1) + this.getBarWidthPercent());
	}

	public double getBarX(int value, int index) {
		double barsize = this.getBarSize();
		double width = barsize * this.getBarWidthPercent() / 100.0;
		double bs = this.getCategoryAxis().getStepSize();
		double x = 0;

		if (this.getCategoryAxis().isReversed()) {
			// Half the gap precedes the first bar, and each slot index adds a bar's unoverlapped
			// share. When reversed, x counts from the right and subtracts one bar so it stays the
			// left edge.
			x = this.getRenderBounds().getMaxX() - value * bs - width / 2.0 - index * barsize
					* (100 - this.getOverlapPercent()) / 100 - barsize;
		} else {
			x = this.getRenderBounds().getX() + value * bs + width / 2.0 + index * barsize
					* (100 - this.getOverlapPercent()) / 100;
		}
		return x;
	}

	public double getBarY(int value, int index) {
		double barwidth = this.getBarWidth();
		double width = barwidth * this.getBarWidthPercent() / 100.0;
		double bs = this.getCategoryAxis().getStepSize();
		double y = 0;

		if (this.getCategoryAxis().isReversed()) {
			y = this.getRenderBounds().getY() + value * bs + width / 2.0 + index * barwidth
					* (100 - this.getOverlapPercent()) / 100.0;
		} else {
			// Vertical counterpart: unreversed bars are placed upward from the bottom, less one
			// bar so y is the top edge.
			y = this.getRenderBounds().getMaxY() - value * bs - width / 2.0 - index * barwidth
					* (100 - this.getOverlapPercent()) / 100.0 - barwidth;
		}
		return y;
	}
}
