package com.aspose.chart;

import com.aspose.chart.enums.AxisType;

/**
 * Axis whose data range comes from the chart's minimum and maximum values.
 */
public class ChartElement extends ValueAxis2
{
	public ChartElement(Chart2 chart, AxisLayout type, AxisType axisType)
	{
		super(chart, type, axisType);
	}
	@Override
	public double getDataMax() 
	{
		return getChart().getMaxValue();
	}

	@Override
	public double getDataMin() 
	{
		return getChart().getMinValue();
	}
}
