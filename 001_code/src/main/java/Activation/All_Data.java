package Activation;

import java.awt.Color;

/**
 * Product settings read by the vCard converter: the title shown on its dialogs, which also names
 * its app-data folder, and the colour of its buttons.
 */
public class All_Data {
	public static String messageboxtitle = "VCF Converter";
	public static Color frcolor = new Color(22, 114, 190);
}
