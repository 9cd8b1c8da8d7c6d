package com.aspose.chart.enums;

public enum Separator {
	/**
	 * Comma
	 */
	COMMA,
	/**
	 * New line
	 */
	NEW_LINE,
	/**
	 * Period
	 */
	PERIOD,
	/**
	 * Semicolon
	 */
	SEMICOLON,
	/**
	 * Space
	 */
	SPACE;
	
	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared.  This method may be used to iterate
	 * over the constants as follows:
	 * <pre>
	 * for (Separator c : Separator.getValues())
	 *     System.out.println(c);
	 * </pre>
	 *
	 * @return an array containing the constants of this enum type, in the
	 * order they are declared
	 */
	public static Separator[] getValues(){
		// Each call hands back a separate array in declaration order, from COMMA to SPACE.
		return values().clone();
	}	
}
