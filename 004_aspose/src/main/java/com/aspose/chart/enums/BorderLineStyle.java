package com.aspose.chart.enums;

/**
 * Specifies the border style for the specified object
 * 
 */
public enum BorderLineStyle {
    /**
     * A continuous line
     */
    xlContinuous,
    /**
     * A dashed line
     */
    xlDash,
    /**
     * A line with alternating dashes and dots
     */
    xlDashDot,
    /**
     * A line with a repeating dash-dot-dot sequence
     */
    xlDashDotDot,
    /**
     * A dotted line
     */
    xlDot,
    /**
     * A double line
     */
    xlDouble,
    /**
     * No line
     */
    xlLineStyleNone,
    /**
     * A slanted dash line
     */
    xlSlantDashDot,
    /**
     * A line consisting of long dashes
     */
    xlLongDash,
    /**
     * A line with alternating long dashes and dots
     */
    xlLongDashDot,
    /**
     * A line consisting of a repeating pattern of one long dash followed by two
     * dots
     */
    xlLongDashDotDot,
    /**
     * A line consisting of dots with large spacing
     */
    xlRoundDot,
    /**
     * A single line
     */
    xlSolid,
    /**
     * A line consisting of dots
     */
    xlSquareDot;
    
    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (BorderLineStyle c : BorderLineStyle.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static BorderLineStyle[] getValues() {
        // LineFormat draws xlContinuous and xlSolid identically, and gives xlDot and xlRoundDot
        // the same dash pattern. xlLineStyleNone is what setVisible(false) sets. Each call returns
        // a fresh array.
        return values().clone();
    }
}
