package com.aspose.chart.enums;

public enum BorderWeight {

    /**
     * Hairline
     */
    xlHairline,

    /**
     * Medium
     */
    xlMedium,
    /**
     * Thick
     */
    xlThick,
    /**
     * Thin
     */
    xlThin;

    /**
     * Returns an array containing the constants of this enum type, in the
     * order they are declared.  This method may be used to iterate
     * over the constants as follows:
     * <pre>
     * for (BorderWeight c : BorderWeight.getValues())
     *     System.out.println(c);
     * </pre>
     *
     * @return an array containing the constants of this enum type, in the
     * order they are declared
     */
    public static BorderWeight[] getValues() {
        // Declaration order does not run from thinnest to thickest, since xlThin comes last, so
        // ordinals cannot rank weights. A copy is returned.
        return values().clone();
    }
}
