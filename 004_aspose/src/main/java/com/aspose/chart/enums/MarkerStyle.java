package com.aspose.chart.enums;

/**
 * Specifies marker type for the data points or data series in a line, radar, or xy-scatter chart.
 * 
 */
public enum MarkerStyle {
	/**
	 * Automatically chosen marker
	 */
	xlMarkerStyleAutomatic,
	/**
	 * Circle
	 */
	xlMarkerStyleCircle,
	/**
	 * Dash
	 */
	xlMarkerStyleDash,
    /**
     * Diamond
     */
	xlMarkerStyleDiamond,
	
    /**
     * Dot
     */
	xlMarkerStyleDot,
	
	/**
	 * No marker
	 */
	xlMarkerStyleNone,
	
    /**
     * Square
     */
	xlMarkerStyleSquare,
	
	/**
	 * Cross
	 */
	xlMarkerStylePlus,
	
    /**
     * 5-sided star
     */
	xlMarkerStyleStar,

	/**
	 * X
	 */
	xlMarkerStyleX,
	
	/**
	 * Triangle
	 */
	xlMarkerStyleTriangle,
	
	/**
	 * Picture
	 */
	xlMarkerStylePicture;
	
	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared.  This method may be used to iterate
	 * over the constants as follows:
	 * <pre>
	 * for (MarkerStyle c : MarkerStyle.getValues())
	 *     System.out.println(c);
	 * </pre>
	 *
	 * @return an array containing the constants of this enum type, in the
	 * order they are declared
	 */
	public static MarkerStyle[] getValues(){
		// SeriesRenderer replaces xlMarkerStyleAutomatic with a style chosen from the series index
		// before drawing. The returned array is a fresh copy in declaration order.
		return values().clone();
	}
}
