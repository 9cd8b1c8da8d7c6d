package com.aspose.chart.enums;

/**
 * This enumeration specifies the line fill type
 * 
 */
public enum LineFillType {
	/**
	 * No line type
	 */
	NO_LINE,

	/**
	 * Solid line type
	 */
	SOLID_LINE,

	/**
	 * Gradient line type
	 */
	GRADIENT_LINE,

	/**
	 * Automatic altered line type
	 */
	AUTOMATIC;

	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared. This method may be used to iterate over the
	 * constants as follows:
	 * 
	 * <pre>
	 * for (LineFillType c : LineFillType.getValues())
	 * 	System.out.println(c);
	 * </pre>
	 * 
	 * @return an array containing the constants of this enum type, in the order
	 *         they are declared
	 */
	public static LineFillType[] getValues() {
		// LineFormat.getPaint throws for any constant it does not handle, so a new constant needs
		// a case there. A copy is returned.
		return values().clone();
	}
}
