/*
 * Marks a styled span of a label's text: start and length are character offsets, read as [start,
 * start+length), drawn with this span's font.
 */
package com.aspose.chart;

public class TextRun {
	private int start;
	private int length;
	private ChartFont font;
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public ChartFont getFont() {
		return font;
	}
	
	public void setFont(ChartFont font) {
		this.font = font;
	}

	
}
