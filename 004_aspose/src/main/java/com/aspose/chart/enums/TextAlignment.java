package com.aspose.chart.enums;

/**
 * Unlike the other enums here, this one has no getValues copy; values() is the way to list it.
 */
public enum TextAlignment {
	/**
	 * Center
	 */
	xlCenter,
	/**
	 * Distribute
	 */

	xlDistributed,
	/**
	 * Justify
	 */
	xlJustify,
	/**
	 * Left
	 */
	xlLeft,
	/**
	 * Right
	 */
	xlRight
}
