package com.aspose.chart.enums;

/**
 * Specifies the display unit for the value axis
 * 
 */
public enum DisplayUnit {
	/**
	 * Hundred millions
	 */
	xlHundredMillions,
	/**
	 * Hundred thousands
	 */
	xlHundredThousands,
	/**
	 * Millions
	 */
	xlMillions,
	/**
	 * Ten thousands
	 */
	xlTenThousands,
	/**
	 * Thousands
	 */
	xlThousands,
	/**
	 * Hundreds
	 */
	xlHundreds,
	/**
	 * Million millions
	 */
	xlMillionMillions,
	/**
	 * Ten millions
	 */
	xlTenMillions,
	/**
	 * Thousand millions
	 */
	xlThousandMillions,
	/**
	 * Custom label
	 */
	xlCustom,
	/**
	 * No label
	 */
	xlNone;
	
	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they are declared.  This method may be used to iterate
	 * over the constants as follows:
	 * <pre>
	 * for (DisplayUnit c : DisplayUnit.getValues())
	 *     System.out.println(c);
	 * </pre>
	 *
	 * @return an array containing the constants of this enum type, in the
	 * order they are declared
	 */
	public static DisplayUnit[] getValues(){
		// Declaration order is not by magnitude, since xlHundreds follows xlThousands and
		// xlMillionMillions precedes xlTenMillions, so ordinals cannot serve as a scale. A fresh
		// copy is returned.
		return values().clone();
	}
}
