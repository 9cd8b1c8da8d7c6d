package com.aspose.chart;

import java.awt.Color;
import java.awt.Paint;

/**
 * Shared colours and the automatic series palette: a palette holds one colour per series (or per
 * point for pies), taken in turn from the Excel 2007 default colours.
 */
public class ColorConstants {
	/** Fully transparent: nothing shows. */
	public static final Color EMPTY_COLOR = new Color(0, 0, 0, 0);
	public static final Color NONE = EMPTY_COLOR;
	/** Text background and colourless solid lines: transparent. */
	public static final Color DEFAULT_COLOR = new Color(255, 255, 255, 0);
	/** Automatic outline of chart elements: the grey of the chart border. */
	public static final Color DEFAULT = new Color(0x868686);
	public static final Paint DEFAULT_PAINT = DEFAULT;

	private static final int[] BASE = { 0x4F81BD, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646 };

	private final Color[] colors;

	private ColorConstants(int count) {
		colors = new Color[Math.max(count, 1)];
		for (int i = 0; i < colors.length; i++) {
			// After the six base colours each round is darker, as Excel does.
			Color c = new Color(BASE[i % BASE.length]);
			for (int round = i / BASE.length; round > 0; round--) {
				c = c.darker();
			}
			colors[i] = c;
		}
	}

	/**
	 * A palette of count colours.
	 */
	public static ColorConstants create(int count) {
		return new ColorConstants(count);
	}

	/**
	 * index is 1-based; an index past the end gets its colour of a longer palette (a group's
	 * palette counts the group's series, a series index the chart's).
	 */
	public Color getColor(int index) {
		if (index > colors.length) {
			return create(index).getColor(index);
		}
		return colors[Math.floorMod(index - 1, colors.length)];
	}
}
