package com.aspose.chart;

import com.aspose.chart.enums.AxisOrientation;

/**
 * Axis whose data range comes from the chart's minimum and maximum values.
 */
public class XValueAxis extends ValueAxis2
{
	public XValueAxis(Chart2 chart, AxisLayout type, AxisOrientation axisType)
	{
		super(chart, type, axisType);
	}
	@Override
	public double getDataMax() 
	{
		return getAxisLayout().getMaxOffset();
	}

	@Override
	public double getDataMin() 
	{
		return getAxisLayout().getMinOffset();
	}
}
