package com.aspose.chart.enums;

/**
 * LineFormat defaults to BEVEL and maps each constant to the BasicStroke join of the same name.
 */
public enum LineJoinStyle {
	/**
	 * Specifies a round join
	 */
	ROUND, 
	/**
	 * Specifies a bevel join
	 */
	BEVEL, 
	/**
	 * Specifies a miter join
	 */
	MITER;

	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared.  This method may be used to iterate
	 * over the constants as follows:
	 * <pre>
	 * for (LineJoinStyle c : LineJoinStyle.getValues())
	 *     System.out.println(c);
	 * </pre>
	 *
	 * @return an array containing the constants of this enum type, in the
	 * order they are declared
	 */
    public static LineJoinStyle[] getValues() {
        // Each call returns a separate copy.
        return values().clone();
    }	
}
