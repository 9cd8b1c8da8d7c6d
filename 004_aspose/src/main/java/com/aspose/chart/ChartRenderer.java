/*
 * Base for chart-type renderers. Each renderer is bound to one ChartGroup and reaches the chart,
 * its plot area and its axes through that group, while subclasses supply paint. Axes are looked up
 * by type and by the group's axis group, and series colours come from the chart's converter.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisType;
import com.aspose.chart2.ChartConverter;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * Renders a ChartGroup into a graphics image.
 */
public abstract class ChartRenderer {
	private ChartGroup group;
	private ColorConstants style;

	public ChartRenderer(ChartGroup group){
		this.group = group;
	}	

	public ChartGroup getGroup(){
		return group;
	}

	/**
	 * Layout bounds of the plot-area, shifted by its offset. 
	 */
	public Rectangle2D getRenderBounds(){
		PlotArea2 plotArea = getGroup().getChart().getPlotArea();

		Rectangle2D bounds = plotArea.getLayoutBounds();
		// The offsets are added whatever the plot area's absolute flag is; layout x 10 with
		// offsetX 5 gives 15.
		return new Rectangle2D.Double(bounds.getX() + plotArea.getOffsetX(),
									  bounds.getY() + plotArea.getOffsetY(),
									  bounds.getWidth(), 
									  bounds.getHeight());

	}

	public ColorConstants getStyle(){
		return style;

	}

	public abstract void paint(Graphics2D g);

	/**
	 * get category-axis from chart.
	 */
	public CategoryAxis2 getCategoryAxis(){
		return (CategoryAxis2)getGroup().getChart().getAxisByType(AxisType.xlCategory, 
															getGroup().getAxisGroup());
	}

	/**
	 * get category-axis from chart as a value-axis.
	 */
	public ValueAxis2 getCategoryData(){
		// Same axis lookup as getCategoryAxis but cast to ValueAxis2, so it throws
		// ClassCastException when that axis is not a ValueAxis2.
		return (ValueAxis2)getGroup().getChart().getAxisByType(AxisType.xlCategory, 
										    getGroup().getAxisGroup());
	}

	/**
	 * get value-axis from chart.
	 */
	public ValueAxis2 getValueData(){
		return (ValueAxis2) getGroup().getChart().getAxisByType(AxisType.xlValue, 
														  getGroup().getAxisGroup());
	}

	public int getSeriesCount(){
		// Counts every series in the chart, not only this group's.
		return getGroup().getChart().getSeriesCollection().getSeriesCount();
	}
	
	public Paint getSeriesPaint(Series ser, int index){
		ChartConverter converter = ser.getChart().getConverter();
		// The colour depends on the series' chart type and on the index passed in.
		com.aspose.cells.Color style = converter.createChartStyle(ser.getChartType(), index);
		return converter.toAwtColor(style);
	}
	

}
