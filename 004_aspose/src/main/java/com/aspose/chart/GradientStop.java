package com.aspose.chart;

import java.awt.Color;

/**
 * One colour of a gradient: position is a percentage along the gradient line (0 to 100).
 */
public class GradientStop {
	private int position;
	private Color color;
	private int transparency;

	public GradientStop(int position, Color color, int transparency) {
		this.position = position;
		this.color = color;
		this.transparency = transparency;
	}

	public int getPosition() {
		return position;
	}

	public Color getColor() {
		return color;
	}
}
