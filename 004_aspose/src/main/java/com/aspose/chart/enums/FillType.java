package com.aspose.chart.enums;

/**
 * This enumeration represents the fill style for an object
 * 
 */
public enum FillType {
	/**
	 * No fill
	 */
	NO_FILL,
	/**
	 * Solid fill
	 */
	SOLID_FILL,
	
	/**
	 * Gradient fill
	 */
	GRADIENT_FILL,
	
	/**
	 * Image fill
	 */
	PICTURE_FILL,
	
	/**
	 * Automatically altered fill
	 */
	AUTOMATIC;
	
	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared.  This method may be used to iterate
	 * over the constants as follows:
	 * <pre>
	 * for (FillType c : FillType.getValues())
	 *     System.out.println(c);
	 * </pre>
	 *
	 * @return an array containing the constants of this enum type, in the
	 *	       order they are declared
	 */
	public static FillType[] getValues(){
		// The returned array is a private copy in declaration order, from NO_FILL through
		// AUTOMATIC; callers may modify it without side effects.
		return values().clone();
	}		
}
