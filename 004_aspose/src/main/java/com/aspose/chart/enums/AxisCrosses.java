package com.aspose.chart.enums;

/**
 * Specifies which axis intersects another axis
 * in order to implement the axis type property
 * 
 */
public enum AxisCrosses {
    /**
     * Axis crosses at zero
     */
    xlAxisCrossesAutomatic,
    /**
     * Axis crosses at minimum
     */
    xlMinimum,
    /**
     * Axis crosses at maximum
     */
    xlMaximum,
    /**
     * Axis crosses at custom location
     */
    xlAxisCrossesCustom;
    
    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (AxisCrosses c : AxisCrosses.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static AxisCrosses[] getValues() {
        // A fresh copy is returned on each call, ordered as declared with xlAxisCrossesAutomatic
        // first; changing it leaves the enum untouched.
        return values().clone();
    }
}
