/*
 * Loads shared icons from the classpath root into public static fields and gives buttons a common
 * look with hover listeners. The icons stay null until initializeIcons runs, and that method never
 * sets calender or calenderHvr. The listeners read AllData colors when each mouse event fires, so
 * a later change to AllData.frcolor shows on the next hover. Each styling call adds a new listener
 * to the button it is given.
 */
package com.util;

import com.tool.info.AllData;

import components.Button;
import components.GradientButton;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public class UtilityClass {

	/*Icons*/
	public static ImageIcon informationIcon;
	public static ImageIcon aboutIcon;
	public static ImageIcon checkGreenIcon;
	public static ImageIcon loadingGIF;
	public static ImageIcon loading60x60;
	public static ImageIcon progressBar;
	public static ImageIcon arrowIcon;

	public static ImageIcon crossSquare;
	public static ImageIcon minimize;
	public static ImageIcon minimizeHvr;

	public static ImageIcon calender;
	public static ImageIcon calenderHvr;

	public static ImageIcon closedFolderIcon;
	public static ImageIcon openFolderIcon;
	public static ImageIcon leafIcon;

	public static ImageIcon loadingDotDot;


	public static void initializeIcons() {
		// getResource returns null for a missing file, and ImageIcon then throws. The catch ends
		// the whole block, so the icon that failed and every icon after it in this list stay
		// unset.
		try {
			informationIcon = new ImageIcon(UtilityClass.class.getResource("/information.png"));
			minimize = new ImageIcon(UtilityClass.class.getResource("/minimize-btn.png"));
			minimizeHvr = new ImageIcon(UtilityClass.class.getResource("/minimize-btn-hvr.png"));
			openFolderIcon = new ImageIcon(UtilityClass.class.getResource("/Open-folder-accept-icon.png"));
			closedFolderIcon = new ImageIcon(UtilityClass.class.getResource("/closed-folder-add-icon.png"));
			leafIcon = new ImageIcon(UtilityClass.class.getResource("/leaf-icon.png"));
			aboutIcon = new ImageIcon(UtilityClass.class.getResource("/about-icon.png"));
			crossSquare = new ImageIcon(UtilityClass.class.getResource("/close-btn.png"));
			checkGreenIcon = new ImageIcon(UtilityClass.class.getResource("/check.png"));
			loadingGIF = new ImageIcon(UtilityClass.class.getResource("/loading.gif"));
			loadingDotDot = new ImageIcon(UtilityClass.class.getResource("/loadingDotDot.gif"));
			loading60x60 = new ImageIcon(UtilityClass.class.getResource("/loading60x60.gif"));
			progressBar = new ImageIcon(UtilityClass.class.getResource("/progress-bar.gif"));
			arrowIcon = new ImageIcon(UtilityClass.class.getResource("/arrow.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Paints a gradient from frcolor to hvrcolor. Entering swaps the two colors and exiting
	 * restores them. Calling this twice on one button adds a second listener that does the same
	 * swap.
	 */
	public static void setupGradientButton(GradientButton button) {

		button.setGradientColor1(AllData.frcolor);
		button.setGradientColor2(AllData.hvrcolor);

		// Turning off rollover and focus keeps Swing from drawing rollover states or focus rings
		// over the button.
		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setOpaque(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setShadowColor(Color.DARK_GRAY);

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				button.setGradientColor2(AllData.frcolor);
				button.setGradientColor1(AllData.hvrcolor);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				button.setGradientColor1(AllData.frcolor);
				button.setGradientColor2(AllData.hvrcolor);
			}

		});	

	}

	/**
	 * Gives a white button with frcolor text and a rounded 1-pixel frcolor border. The black
	 * border and Color.WHITE set first are overwritten by the later lines.
	 */
	public static void applyStyledButtonProperties(Button button) {

		/*Default Properties*/
		button.setBackground(Color.WHITE);
		button.setBorder(new LineBorder(new Color(0, 0, 0)));
		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);

		button.setFont(AllData.dflt);
		button.setForeground(AllData.frcolor);
		button.setBackground(new Color(255, 255, 255));
		button.setBorder(new LineBorder(AllData.frcolor, 1, true));

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {

				// Colors invert only while the button is enabled. setOpaque(true) is needed
				// because setContentAreaFilled(false) also turns off opacity, and the frcolor
				// background would otherwise not be painted.
				if(button.isEnabled()) {
					button.setOpaque(true);
					button.setForeground(new Color(255,255,255));
					button.setBackground(AllData.frcolor);	
					button.setBorder(new LineBorder(new Color(255,255,255), 1, true));	
				}
			}
			@Override
			public void mouseExited(MouseEvent e) {
				// Runs even for disabled buttons and leaves opacity on. Because the background
				// returns to white, an opaque button then shows a white fill.
				button.setBorder(new LineBorder(AllData.frcolor, 1, true));
				button.setForeground(AllData.frcolor);
				button.setBackground(new Color(255,255,255));
			}

		});	
	}
	
	/**
	 * Applies the same styling as the Button overload to a plain JButton. The two bodies match, so
	 * a style change must be made in both.
	 */
	public static void applyStyledButtonProperties(JButton button) {

		/*Default Properties*/
		button.setBackground(Color.WHITE);
		button.setBorder(new LineBorder(new Color(0, 0, 0)));
		button.setRolloverEnabled(false);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setFocusTraversalKeysEnabled(false);
		button.setFocusPainted(false);
		button.setDefaultCapable(false);
		button.setContentAreaFilled(false);

		button.setFont(AllData.dflt);
		button.setForeground(AllData.frcolor);
		button.setBackground(new Color(255, 255, 255));
		button.setBorder(new LineBorder(AllData.frcolor, 1, true));

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {

				// A disabled button keeps its outlined look while hovered, since only enabled
				// buttons invert.
				if(button.isEnabled()) {
					button.setOpaque(true);
					button.setForeground(new Color(255,255,255));
					button.setBackground(AllData.frcolor);	
					button.setBorder(new LineBorder(new Color(255,255,255), 1, true));	
				}
			}
			@Override
			public void mouseExited(MouseEvent e) {
				button.setBorder(new LineBorder(AllData.frcolor, 1, true));
				button.setForeground(AllData.frcolor);
				button.setBackground(new Color(255,255,255));
			}

		});	
	}
}
