/*
 * A chart text element that measures and paints either one plain string in the label's font or,
 * when TextRun entries are set, a styled string whose runs set the font and colours over character
 * ranges. paint always calls measure first, which stores the width and height the element then
 * draws with. Styled text is split into paragraphs at newlines and, when unrotated, word-wrapped
 * to getWidth2(). Rotation 255 takes the unrotated path; any other value turns the Graphics2D
 * about the label's centre, draws, and turns it back. Instances come only from createTitle and
 * createLabel.
 */
package com.aspose.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.UIManager;

public class TextLabel extends ChartElement2
{
	// attributes copied into each paragraph iterator
	private AttributedCharacterIterator.Attribute[] attributes = { 
			TextAttribute.FONT, TextAttribute.BACKGROUND, TextAttribute.FOREGROUND };

	// some fields required before resolving the layout
	private String text;
	/**
	 * Both factories assign this and setFont rejects null, so paint and measure use it without
	 * null checks.
	 */
	private ChartFont font;
	/**
	 * In degrees; a positive value turns the text counterclockwise on screen.
	 */
	private int rotation;
	private int offsetX2;
	private int offsetY2;
	
	private boolean hidden;
	/**
	 * A null or empty array selects plain text drawn with font; otherwise the runs drive the
	 * styled layout.
	 */
	private TextRun[] runs = null;


	private TextLabel(String text) {
		this.text = text;
		hidden = false;
		getBorder().setAutomatic();
		getBorder().setVisible(false);

		// by default the text labels have no fill and no visible border
		getFill().setAutomatic();
		getFill().setFilled(false);
	}

	public Color getColor()
	{
		// Returns null only while no font is set; otherwise it returns the font's foreground,
		// which is black unless it has been changed.
		if(font == null)
			return null;
		return font.getForeground();
	}

	public void setColor(Color color) {
		// A null colour or a missing font makes this call do nothing rather than fail.
		if (color == null || font == null)
			return;
		font.setForeground(color);
	}

	public void setFont(ChartFont font) {
		if(font == null)
			throw new IllegalArgumentException("Cannot set font as null.");
		
		this.font = font;
	}

	public void setRotation(int r)
	{
		rotation = r;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		if(text == null)
			throw new IllegalArgumentException("Cannot set title text as null.");
		
		this.text = text;
	}

	public void setOffsetX2(int offsetX2)
	{
		this.offsetX2 = offsetX2;
	}

	public void setOffsetY2(int offsetY2)
	{
		this.offsetY2 = offsetY2;
	}



	@Override
	public void paint(final Graphics2D g) 
	{
		if(!isHidden())
		{
			// Measuring first refreshes the width and height from the current text and graphics
			// context before the frame and the text are drawn.
			measure(g);
			// 255 means the label is drawn without rotation
			if(rotation == 255)
			{
				super.paint(g);

				if(runs == null || runs.length == 0)
				{
					g.setFont(font.getBaseFont());
					g.setColor(getColor());
					FontMetrics metrics = g.getFontMetrics(g.getFont());

					// The baseline sits one maximum ascent below the top of the text area, which
					// is the bounds offset by getOffsetX/Y and the layout's left and top margins.
					double left = getBounds().getX() + getOffsetX() + getLayout().getLeft();
					double top = getBounds().getY() + getOffsetY() + getLayout().getTop() + metrics.getMaxAscent();
					g.drawString(text, (int)left, (int)top);
					return;
				}
				
				// draw attributed string
				AttributedString as = buildAttributedString();

				ArrayList<AttributedCharacterIterator> paragraphs = new ArrayList<AttributedCharacterIterator>();
				// Create an array of paragraphs: each paragraph is an AttributedCharacterIterator.
				// Break the paragraphs at newline characters.
				int pos = 0;
				// For example, "ab\ncd" gives [0,2) at the newline at index 2, then [2,5) from pos
				// to the end. A newline right at pos adds no paragraph because i equals pos, and
				// the final range is always added.
				for (int i = 0; i < getText().length(); i++) {
					if (getText().charAt(i) == '\n') {
						AttributedCharacterIterator p = as.getIterator(attributes, pos, i);
						if (i > pos)
							paragraphs.add(p);
						pos = i;
					}
				}
				AttributedCharacterIterator p = as.getIterator(attributes, pos, getText().length());
				paragraphs.add(p);

				FontRenderContext frc = g.getFontRenderContext();

				float maxWidth = 0.0f;
				float start = (float)getTop();
				float formattingWidth = (float)getWidth2();
				float drawLeft = (float)getLeft();

				for (int n = 0; n < paragraphs.size(); n++) {
					LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(
							paragraphs.get(n), frc);

					// LineBreakMeasurer hands out successive lines no wider than formattingWidth
					// until the paragraph's end index. Each baseline is the running top plus the
					// line's ascent, and the descent and leading then move the top down for the
					// next line.
					while (lineMeasurer.getPosition() < paragraphs.get(n).getEndIndex()) {
						TextLayout layout = lineMeasurer.nextLayout(formattingWidth);
						start = start + layout.getAscent();
						layout.draw(g, drawLeft, start);

						start = start + (layout.getDescent() + layout.getLeading());
						maxWidth = Math.max(maxWidth, (float)layout.getBounds().getWidth());
					}
				}
			}
			else
			{
				// rotate label
				g.rotate(-rotation * Math.PI / 180, getDrawX() + getWidth2() / 2.0, getDrawY() + getHeight2() / 2.0);

				// The rotation above pivots on the centre of the draw rectangle, so the frame and
				// the text turn together. Each exit from this branch applies the opposite
				// rotation, because the Graphics2D belongs to the caller.
				super.paint(g);

				if(runs == null || runs.length == 0)
				{
					g.setFont(font.getBaseFont());
					g.setColor(getColor());
					FontMetrics metrics = g.getFontMetrics(g.getFont());

					double left = getBounds().getX() + getOffsetX() + getLayout().getLeft();
					double top = getBounds().getY() + getOffsetY() + getLayout().getTop() + metrics.getMaxAscent();
					g.drawString(text, (int)left, (int)top);
					// rotate back
					g.rotate(rotation * Math.PI / 180, getDrawX() + getWidth2() / 2.0, getDrawY() + getHeight2() / 2.0);
					return;
				}
				
				// draw attributed string
				AttributedString as = buildAttributedString();

				ArrayList<AttributedCharacterIterator> paragraphs = new ArrayList<AttributedCharacterIterator>();
				// Create an array of paragraphs: each paragraph is an AttributedCharacterIterator.
				// Break the paragraphs at newline characters.
				int pos = 0;
				for (int i = 0; i < getText().length(); i++) {
					if (getText().charAt(i) == '\n') {
						AttributedCharacterIterator p = as.getIterator(attributes, pos, i);
						if (i > pos)
							paragraphs.add(p);
						pos = i;
					}
				}
				AttributedCharacterIterator p = as.getIterator(attributes, pos, getText().length());
				paragraphs.add(p);

				FontRenderContext frc = g.getFontRenderContext();

				float maxWidth = 0.0f;
				float start = (float)getTop();
				float formattingWidth = (float)getWidth2();
				float drawLeft = (float)getLeft();

				for (int n = 0; n < paragraphs.size(); n++) {
					LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(
							paragraphs.get(n), frc);
					// Rotated styled text is not wrapped. Only the first layout supplies ascent,
					// descent and leading, and the whole paragraph is drawn as one line with
					// drawString.
					TextLayout layout = lineMeasurer.nextLayout(formattingWidth);
					start = start + layout.getAscent();
					g.drawString(paragraphs.get(n), drawLeft, start);

					start = start + (layout.getDescent() + layout.getLeading());
				}

				// rotate back
				g.rotate(rotation * Math.PI / 180, getDrawX() + getWidth2() / 2.0, getDrawY() + getHeight2() / 2.0);
			}
		}
	}


	public void measure(final Graphics2D g) 
	{
		if(isHidden())
			return;

		// Styled text uses the same paragraph split and wrapping loop as paint, without drawing.
		// The height is the total advance of all lines and the width is the widest line's bounds.
		if(runs != null && runs.length > 0)
		{
			// measure attributed string
			AttributedString as = buildAttributedString();

			ArrayList<AttributedCharacterIterator> paragraphs = new ArrayList<AttributedCharacterIterator>();
			// Create an array of paragraphs: each paragraph is an AttributedCharacterIterator.
			// Break the paragraphs at newline characters.
			int pos = 0;
			for (int i = 0; i < getText().length(); i++) 
			{
				if (getText().charAt(i) == '\n') {
					AttributedCharacterIterator p = as.getIterator(attributes, pos, i);
					if (i > pos)
						paragraphs.add(p);
					pos = i;
				}
			}
			AttributedCharacterIterator p = as.getIterator(attributes, pos, getText().length());
			paragraphs.add(p);

			FontRenderContext frc = g.getFontRenderContext();

			// Parse attributed string to find its size, width.
			float maxWidth = 0.0f;
			float start = (float)getTop();

			float formattingWidth = (float)getWidth2();

			for (int n = 0; n < paragraphs.size(); n++) {
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(
						paragraphs.get(n), frc);
				while (lineMeasurer.getPosition() < paragraphs.get(n)
						.getEndIndex()) {
					TextLayout layout = lineMeasurer.nextLayout(formattingWidth);
					start = start + layout.getAscent();
					start = start + (layout.getDescent() + layout.getLeading());
					maxWidth = Math.max(maxWidth, (float)layout.getBounds().getWidth());
				}
			}
			setHeight(start - getTop());
			setWidth(maxWidth);			
			return;
		}

		// Plain text that is null or empty keeps the previously stored size.
		if(text == null || text.length() <= 0)
			return;


		// The plain size is the string's width and the font's line height, each passed through the
		// layout's horizontalExtent or verticalExtent.
		FontMetrics metrics = g.getFontMetrics(font.getBaseFont());
		double w = metrics.stringWidth(text);
		double h = metrics.getHeight();
		w = getLayout().horizontalExtent(w);
		h = getLayout().verticalExtent(h);
		if(!isHighlighted())
			setWidth(w);
		if(!isSelected())
			setHeight(h);
	}


	private AttributedString buildAttributedString(){

		AttributedString as = new AttributedString(getText());

		// Run offsets index into getText(); AttributedString.addAttribute throws for ranges
		// outside the text, so begin and end must lie within its length.
		for (int i = 0; i < runs.length; i++) {
			int begin  = runs[i].getStart();
			int end = begin + runs[i].getLength();
			// The base Font goes in as the FONT attribute and the colours are copied separately
			// from the run font's attributes. A missing background becomes white and a missing
			// foreground becomes black.
			as.addAttribute(TextAttribute.FONT, runs[i].getFont().getBaseFont(), begin, end);
			Map<? extends TextAttribute, ?> atts = runs[i].getFont().getAttributes();
			Color p = (Color)atts.get(TextAttribute.BACKGROUND);
			if(p == null) p = Color.white;
			as.addAttribute(TextAttribute.BACKGROUND, p, begin, end);
			p = (Color)atts.get(TextAttribute.FOREGROUND);
			if(p == null) p = Color.black;
			as.addAttribute(TextAttribute.FOREGROUND, p, begin, end);
		}

		return as;
	}


	@Override
	public boolean isVisible()
	{
		// Text made only of whitespace makes the label invisible even when the element itself is
		// visible.
		return super.isVisible() && getText() != null && getText().trim().length() > 0;
	}

	public static TextLabel createTitle(String text)
	{
		TextLabel textLabel = new TextLabel(text);
		
		// The Label.font entry is only checked for presence to choose the family name; the size is
		// 20 either way.
		java.awt.Font mainFont = (java.awt.Font) UIManager.get("Label.font");
		if (mainFont != null) {
			textLabel.font = new ChartFont("Dialog", java.awt.Font.PLAIN, 20);
		} else {
			textLabel.font = new ChartFont("ScanSerif", java.awt.Font.PLAIN, 20);
		}
		// Titles get two margins of 6, whereas createLabel uses none.
		textLabel.setLayout(new Margins(0, 6, 0, 6));

		return textLabel;
	}

	public static TextLabel createLabel(String text)
	{
		TextLabel textLabel = new TextLabel(text);
		
		java.awt.Font mainFont = (java.awt.Font) UIManager.get("Label.font");
		if (mainFont != null) {
			textLabel.font = new ChartFont("Dialog", java.awt.Font.PLAIN, 12);
		} else {
			textLabel.font = new ChartFont("ScanSerif", java.awt.Font.PLAIN, 12);
		}
		textLabel.setLayout(new Margins(0, 0, 0, 0));

		return textLabel;
	}

	public void setRuns(TextRun[] runs) {
		// The array is stored as given; setting it to null or empty switches later measure and
		// paint calls back to plain text.
		this.runs = runs;
	}
}
