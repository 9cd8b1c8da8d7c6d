package com.aspose.chart;

import com.aspose.chart.enums.AxisOrientation;

/**
 * The horizontal value axis of scatter and bubble charts. Its data range comes from the points'
 * X values (AxisLayout.getMaxOffset/getMinOffset), not from the Y values a plain ValueAxis2 uses.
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
