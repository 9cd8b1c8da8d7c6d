/*
 * Holds the rectangle, fill, border, margins and visibility of one chart element, and paints the
 * element as a filled, outlined rectangle. Every position setter rewrites the single bounds
 * rectangle in place through setBounds. Drawing coordinates come from getDrawX and getDrawY, which
 * add the offsets only after an offset setter has switched the element out of absolute mode. The
 * layout margins affect only the rectangle reported by getLayoutBounds, not the one painted here.
 */
package com.aspose.chart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * base layout-element, for example the plot area.
 */

public class ChartElement2 implements PaintProvider{
	/**
	 * Created once in the constructor and afterwards only changed through setRect; it is never
	 * replaced.
	 */
	private Rectangle2D bounds;

	private boolean fixed;
	private boolean highlighted = false;
	private boolean selected = false;

	private LineFormat border;
	private FillFormat fill;
	private Margins layout;
	private boolean visible;
	/**
	 * True until setOffsetX or setOffsetY is called; while it is true, getDrawX and getDrawY
	 * ignore the offsets.
	 */
	private boolean absolute = true;

	private int offsetX;
	private int offsetY;

	ChartElement2(){
		bounds = new Rectangle2D.Double();
		fill = new FillFormat();
		border = new LineFormat();
		layout = Margins.EMPTY;
		visible = true;
	}

	public boolean isHighlighted(){
		return highlighted;
	}

	public boolean isSelected(){
		return selected;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		// Any offset, even zero, switches the element to relative drawing; only setAbsolute turns
		// absolute mode back on.
		setAbsolute(false);
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		setAbsolute(false);
		this.offsetY = offsetY;
	}

	public LineFormat getBorder(){
		return border;
	}

	public void setBorder(LineFormat border){
		this.border = border;
	}

	public Rectangle2D getLayoutBounds(){
		// Derived on each call from the current bounds and margins, so it follows later setBounds
		// calls.
		return layout.shrink(bounds);
	}

	public Rectangle2D getBounds(){
		return bounds;
	}

	public void setBounds(Rectangle2D bounds){
		// Copies the argument's values into the existing rectangle instead of keeping the
		// argument, so later changes to the argument do not move the element.
		getBounds().setRect(bounds);
	}

	public FillFormat getFill(){
		return fill;
	}

	public void setFill(FillFormat fill){
		this.fill = fill;
	}

	public Margins getLayout(){
		return layout;
	}

	public void setLayout(Margins layout){
		this.layout = layout;
	}

	public boolean isVisible(){
		return visible;
	}

	public boolean isHidden(){
		return !(isVisible());
	}

	public void setVisible(boolean visible){
		this.visible = visible;
	}

	public void setFixed(boolean fixed){
		this.fixed = fixed;
	}

	public void paint(Graphics2D g){
		// A hidden element paints neither fill nor border; the fill is drawn first so that the
		// border lies on top of it.
		if (isVisible()){
			paintFill(g);
			paintBorder(g);
		}
	}

	void paintFill(Graphics2D g) {
		Rectangle2D bounds = getBounds();

		if(bounds == null){
			return;
		}

		g.setPaint(fill.getPaint(getBounds()));
		// Width and height are truncated to whole pixels, so a width of 10.9 fills 10 pixels.
		g.fillRect (getDrawX(), 
					getDrawY(), 
					(int)bounds.getWidth(), 
					(int)bounds.getHeight());
	}

	void paintBorder(Graphics2D g){
		Rectangle2D bounds = getBounds();

		if(bounds == null){
			return;
		}

		if(border.isVisible()){
			g.setStroke(border.createStroke());
			g.setPaint(border.getShapePaint(getBounds()));
			g.drawRect(getDrawX(), 
					   getDrawY(), 
					   (int)bounds.getWidth(), 
					   (int)bounds.getHeight());
		}
	}

	public int getDrawX(){
		Rectangle2D bounds = getBounds();

		int x = 0;
		if(bounds != null){
			x = (int)bounds.getX();
		}

		// Example: with bounds x 40.7 and offsetX 5, this returns 40 in absolute mode and 45 after
		// setOffsetX(5).
		if(absolute)
			return x;
		else
			return x + offsetX;
	}


	public int getDrawY(){
		Rectangle2D bounds = getBounds();

		int y = 0;
		if(bounds != null){
			y = (int)bounds.getY();
		}

		if(absolute)
			return y;
		else
			return y + offsetY;
	}

	public void setBounds(double x, double y, double width, double height){
		getBounds().setRect(x, y, width, height);
	}

	public double getWidth2(){
		return getBounds().getWidth();
	}

	public double getHeight2(){
		return getBounds().getHeight();
	}

	public void setWidth(double width){
		// Keeps the left and top edges fixed, so a new width moves only the right edge.
		setBounds(getLeft(), getTop(), width, getHeight2());
	}

	public void setHeight(double height){
		setBounds(getLeft(), getTop(), getWidth2(), height);
	}

	public void setLeft(double left){
		setBounds(left, getBounds().getY(), getWidth2(), getHeight2());
	}

	public void setTop(double top){
		setBounds(getLeft(), top, getWidth2(), getHeight2());
	}

	public double getLeft(){
		return getBounds().getX();
	}

	public double getTop(){
		return getBounds().getY();
	}

	public double getCenterX2(){
		return getBounds().getCenterX();
	}

	public double getCenterY2(){
		return getBounds().getCenterY();
	}

	public void setCenterX(double centerX){
		// Moves the left edge so that the centre lands on centerX and keeps the width; width 20
		// with centerX 50 gives left 40.
		setLeft(centerX - getWidth2() / 2);
	}

	public void setCenterY(double centerY){
		setTop(centerY - getHeight2() / 2);
	}

	public double getRight(){
		return getBounds().getMaxX();
	}

	public double getBottom(){
		return getBounds().getMaxY();
	}

	public void setRight(double right){
		setLeft(right - getWidth2());
	}

	public void setBottom(double bottom){
		setTop(bottom - getHeight2());
	}

	public double getOffsetLeft(){
		// Adds offsetX whatever the absolute flag is, unlike getDrawX.
		return getLeft() + getOffsetX();
	}

	public double getOffsetRight(){
		return getRight() + getOffsetX();
	}

	@Override	public Paint getAutomaticPaint(){
		return ColorConstants.DEFAULT;
	}

	@Override	public Paint getAlternatePaint(){
		return ColorConstants.DEFAULT;
	}

}
