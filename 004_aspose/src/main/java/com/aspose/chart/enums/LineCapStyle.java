package com.aspose.chart.enums;

/**
 * LineFormat maps FLAT to CAP_BUTT, ROUND to CAP_ROUND and SQUARE to CAP_SQUARE, and uses caps
 * only for dashed styles.
 */
public enum LineCapStyle {
    /**
     * Specifies a square cap that extends past the end of the line by half the
     * width of the line.
     */
    SQUARE,

    /**
     * Specifies a round cap.
     */
    ROUND,

    /**
     * Specifies a flat cap that ends exactly at the end of the line.
     */
    FLAT;

    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (LineCapStyle c : LineCapStyle.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static LineCapStyle[] getValues() {
        // Callers receive their own array, so changing it cannot affect later calls.
        return values().clone();
    }
}
