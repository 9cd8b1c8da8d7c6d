package components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Button painted with a vertical gradient from gradientColor1 to gradientColor2, over a one-pixel
 * shadow. Text and icon are painted by JButton on top.
 */
public class GradientButton extends JButton {

	private static final long serialVersionUID = 1L;
	private Color gradientColor1 = Color.WHITE;
	private Color gradientColor2 = Color.LIGHT_GRAY;
	private Color shadowColor = Color.GRAY;

	public GradientButton(String text) {
		super(text);
	}

	public void setGradientColor1(Color color) {
		gradientColor1 = color;
		repaint();
	}

	public void setGradientColor2(Color color) {
		gradientColor2 = color;
		repaint();
	}

	public void setShadowColor(Color color) {
		shadowColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!isContentAreaFilled() && gradientColor1 != null && gradientColor2 != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(shadowColor);
			g2.fillRoundRect(1, 1, getWidth() - 1, getHeight() - 1, 8, 8);
			g2.setPaint(new GradientPaint(0, 0, gradientColor1, 0, getHeight(), gradientColor2));
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
