package com.aspose.chart.enums;

/**
 * Specifies the position of tick-mark labels on the specified axis
 * 
 */
public enum TickLabelPosition {
    /**
     * Place labels at the top of chart
     */
    HIGH,
    /**
     * Place labels at the bottom of chart
     */
    LOW,
    /**
     * Place labels next to axis
     */
    NEXT_TO_AXIS,
    /**
     * No labels are displayed
     */
    NONE;
    
    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (TickLabelPosition c : TickLabelPosition.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static TickLabelPosition[] getValues() {
        // Returns a copy of the four positions in declaration order, with NONE last. Modifying the
        // array does not affect the enum or other callers.
        return values().clone();
    }
}
