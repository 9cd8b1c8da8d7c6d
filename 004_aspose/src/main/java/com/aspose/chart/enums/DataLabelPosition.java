package com.aspose.chart.enums;

/**
 * Specifies the position of the data labels in the chart
 * 
 */
public enum DataLabelPosition {
    /**
     * Above the data point
     */
    ABOVE,
    /**
     * Below the data point
     */
    BELOW,
    /**
     * Best location chosen automatically
     */
    BEST_FIT,
    /**
     * Center of the data point
     */
    CENTER,
    /**
     * Inside base of data point.
     */
    INSIDE_BASE,
    /**
     * Inside end of data point.
     */
    INSIDE_END,
    /**
     * To the left of the data point
     */
    LEFT,
    /**
     * Outside end of data point.
     */
    OUTSIDE_END,
    /**
     * To the right of the data point
     */
    RIGHT,

    /**
     * No position
     */
    NONE;
    
    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (DataLabelPosition c : DataLabelPosition.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static DataLabelPosition[] getValues() {
        // Returns a new copy of all ten positions in declaration order, with NONE last. Callers
        // can sort or edit the result without affecting other callers.
        return values().clone();
    }
}
