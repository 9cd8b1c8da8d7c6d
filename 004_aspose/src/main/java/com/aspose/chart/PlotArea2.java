/*
 * Plot area element. It paints its fill inside the layout bounds, then every axis of the chart,
 * then its border, so the axes lie over the fill and under the border. Unlike ChartElement2, it
 * draws at the layout bounds plus the offsets and does not check visibility. setInnerArea converts
 * an inner rectangle into layout margins.
 */
package com.aspose.chart;

import com.aspose.chart.enums.ChartElementPosition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class PlotArea2 extends ChartElement2{

	private ChartElementPosition positionType = ChartElementPosition.xlChartElementPositionAutomatic;
	private Chart2 chart;
	
	PlotArea2(Chart2 chart){
		setLayout(Margins.EMPTY);
		// The border starts hidden, and the fill takes its automatic paint from this element,
		// which is white.
		getBorder().setVisible(false);
		getFill().setPaintProvider(this);
		this.chart = chart;
	}

	public double getLayoutHeight() {
		return super.getLayoutBounds().getHeight();
	}
	
	public double getLayoutWidth() {
		return super.getLayoutBounds().getWidth();
	}
	
	public ChartElementPosition getPositionType(){
		return positionType;
	}

	public void setPositionType(ChartElementPosition positionType){
		this.positionType = positionType;
	}

	public void paintEmpty(Graphics2D g){
	}

	private Chart2 getChart() {
		return chart;
	}
	
	@Override
	public void paint(Graphics2D g){
		paintFill(g);
		AxisCollection axises = getChart().getAllAxes();
		// Axes are indexed 1..getCount().
		for(int i = 1; i <= axises.getCount(); i++){
			axises.getAxis(i).paint(g);
		}
		paintBorder(g);
	}

	@Override
	void paintFill(Graphics2D g) {
		Rectangle2D bounds = getLayoutBounds();
		
		if(bounds == null){
			return;
		}

		if(getFill().isFilled()){
			g.setPaint(getFill().getPaint(bounds));

			ShapeRenderer.fillRectangle(g, 
										bounds.getX() + getOffsetX(), 
										bounds.getY() + getOffsetY(), 
										bounds.getWidth(), 
										bounds.getHeight());
		}
	}

	@Override
	void paintBorder(Graphics2D g){
		Rectangle2D bounds = getLayoutBounds();
		
		if(bounds == null){
			return;
		}

		if(getBorder().isVisible()){
			// Builds a plain stroke from the border weight instead of using the border's
			// createStroke as ChartElement2 does.
			g.setStroke(new BasicStroke(getBorder().getWeight()));
			g.setPaint(getBorder().getPaint());
			ShapeRenderer.drawRectangle(g, 
										bounds.getX() + getOffsetX(), 
										bounds.getY() + getOffsetY(), 
										bounds.getWidth(), 
										bounds.getHeight());
		}
	}

	public void setInnerArea(double x1, double y1, double x2, double y2){
		// x2 and y2 act as the inner width and height. For example, bounds (0,0,100,80) with
		// arguments (10,5,70,60) give left 10, top 5, right 100-10-70 = 20 and bottom 80-5-60 =
		// 15.
		double left = x1 - getLeft();
		double top = y1 - getTop();
		double right = getWidth2() - left - x2;
		double bottom = getHeight2() - top - y2;
		// The margins are passed in the order top, left, bottom, right.
		setLayout(new Margins(top, left, bottom, right));      
	}
	
	@Override
	public Paint getAutomaticPaint(){
		return Color.white;
		
	}


}
