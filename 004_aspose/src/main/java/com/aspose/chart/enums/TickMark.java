package com.aspose.chart.enums;

/**
 * Specifies the position of major or minor tick marks on an axis
 * 
 */
public enum TickMark {
    /**
     * Tick-mark crosses the axis
     */
    xlTickMarkCross,
    /**
     * Tick-mark appears inside plot area
     */
    xlTickMarkInside,
    /**
     * No tick-mark appears
     */
    xlTickMarkNone,
    /**
     * Tick-mark appears outside plot area
     */
    xlTickMarkOutside;
    
    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (TickMark c : TickMark.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static TickMark[] getValues() {
        // Returns a fresh copy in declaration order, with xlTickMarkOutside last. Callers may
        // change it without affecting later calls.
        return values().clone();
    }
}
