package com.aspose.chart;

import com.aspose.cells.X;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

/**
 * Represents the axis of a chart that has values.
 */
public class ValueAxis2 extends Axis2 {
	
	/** Axis display unit. */
	private com.aspose.chart.enums.DisplayUnit displayUnit = com.aspose.chart.enums.DisplayUnit.xlNone;
	
	/** Axis scale type. */
	private com.aspose.chart.enums.ScaleType scaleType = com.aspose.chart.enums.ScaleType.xlScaleLinear;
	
	/** The base of the logarithmic scale */
	private double logBase = 10.0;		

	/** Whether calculateScale sets the maximum, minimum, major and minor unit. */
	private boolean autoMax = true, autoMin = true, autoMajorUnit = true, autoMinorUnit = true;

	/**
	 * Constructor
	 * @param chart The chart where the axis belongs to.
	 * @param layout The AxisLayout instance to reference.
	 * @param orientation The axis orientation.
	 */
	public ValueAxis2(Chart2 chart, AxisLayout layout, com.aspose.chart.enums.AxisOrientation orientation) {
		super(chart, layout, orientation);
		
		// Initialize the axis
		this.setTitle(TextLabel.createLabel("Value Axis Title"));
		this.getTitle().setVisible(false);
		// Shows up to four decimals and drops trailing zeros, so 2.5 prints "2.5" and 3 prints
		// "3".
		this.setNumberFormat(new DecimalFormat("####0.####"));
	}
	
	/**
	 * Sets axis display unit and updates the title.
	 */
	public void setDisplayUnit(com.aspose.chart.enums.DisplayUnit value) {
		
		displayUnit = value;
		
		// Update title
		TextLabel label = super.getTitle();
		
		// Only xlNone changes the title's visibility; every other unit just replaces the text.
		switch (displayUnit) {
		case xlNone:
			label.setVisible(false);
			break;
			
		case xlHundreds:
			label.setText("Hundreds");
			break;
		case xlThousands:
			label.setText("Thousands");
			break;
		case xlTenThousands:
			label.setText("x10000");
			break;
		case xlHundredThousands:
			label.setText("x100000");
			break;
		case xlMillions:
			label.setText("Millions");
			break;					
		case xlTenMillions:
			label.setText("x10000000");
			break;					
		case xlHundredMillions:
			label.setText("x100000000");
			break;		
		case xlThousandMillions:
			label.setText("Billions");
			break;
		case xlMillionMillions:
			label.setText("Trillions");
			break;
		default:
			break;
		}
	}
	
	public boolean isAutoMax() {
		return autoMax;
	}

	public void setAutoMax(boolean autoMax) {
		this.autoMax = autoMax;
	}

	public boolean isAutoMin() {
		return autoMin;
	}

	public void setAutoMin(boolean autoMin) {
		this.autoMin = autoMin;
	}

	public boolean isAutoMajorUnit() {
		return autoMajorUnit;
	}

	public void setAutoMajorUnit(boolean autoMajorUnit) {
		this.autoMajorUnit = autoMajorUnit;
	}

	public boolean isAutoMinorUnit() {
		return autoMinorUnit;
	}

	public void setAutoMinorUnit(boolean autoMinorUnit) {
		this.autoMinorUnit = autoMinorUnit;
	}

	/**
	 * Sets axis scale type
	 * @param type The scale type.
	 */
	public void setScaleType(com.aspose.chart.enums.ScaleType type) {
		this.scaleType = type;
	}

	/**
	 * Gets whether axis is logarithmic or not.
	 * @return Logarithmic or not.
	 */
	public boolean isLogarithmic() {
		return (scaleType == com.aspose.chart.enums.ScaleType.xlScaleLogarithmic);
	}

	/**
	 * Sets whether axis is logarithmic or not.
	 * @param value Whether axis is logarithmic or not.
	 */
	public void setLogarithmic(boolean value) {
		if (value) {
			setScaleType(com.aspose.chart.enums.ScaleType.xlScaleLogarithmic);
		} else {
			setScaleType(com.aspose.chart.enums.ScaleType.xlScaleLinear);
		}
	}
	
	/**
	 * Gets the base of logarithmic scale.
	 * Default 10.
	 */
	public double getLogBase() {
		return logBase;
	}

	/**
	 * Sets the base of logarithmic scale; values below 2 become 2.
	 */
	public void setLogBase(double logBase) {
		// A base of 1 or less would make Math.log(base) zero or negative in logBase, so the floor
		// of 2 keeps the scale divisions finite.
		if (logBase < 2.0) {
			this.logBase = 2.0;
		} else {
			this.logBase = logBase;
		}
	}

	/*
	 * Draws axis title
	 */
	private void drawTitle(Graphics2D g) {
		
		// Draw axis title if visible
		if (getTitle().isVisible()) {
			getTitle().paint(g);
		}
	}

	/**
	 * Renders the axis on the graphics surface
	 */
	@Override
	public void paint(Graphics2D g) {
		if (isHidden()) {
			return;
		}
		// Gridlines are drawn last, after ticks and labels, so they paint over them.
		drawAxisLine(g);
		
		drawTitle(g);
		
		drawTicks(g);
		
		paintAxisBody(g);
				
		drawGridlines(g);				
	}	
		
	@Override
	public int getLabelCount() {
		// Ticks bound every interval at both ends, so 5 intervals give 6 labels.
		return (getIntervalCount() + 1);
	}
	
	@Override
	public int getIntervalCount() {
		// A log axis has one interval per power of the base, rounded to absorb floating-point
		// error: min 1, max 1000, base 10 gives 3. The linear count is rounded too: range 1.4
		// with unit 0.2 gives 7, range 100 with unit 30 gives 3.
		if (this.isLogarithmic()) {
			double base = getLogBase();
			return (int) Math.round((logBase(getMaximum(), base) - logBase(getMinimum(), base)));
		} else {
			return (int) Math.round((getMaximum() - getMinimum()) / getValueStep());
		}
	}
	
	/**
	 * Assigns labels texts to the labels' lists
	 */
	@Override
	public void buildLabels(Graphics2D g) {
		
		// The scale must be current before the interval count and tick values are read below.
		calculateScale();
		
		// Initialize labels' list
		List list = getLabels();
		list.clear();
		
		int nLab = getIntervalCount();
		
		Format format = this.getNumberFormat();
		double lab;
		long divisor = this.getUnitDivisor();
		
		for(int i = 0; i <= nLab; i++) {
			// Tick values are divided by the display unit, so 2500000 shows as 2.5 with
			// xlMillions.
			lab = this.getTickValue(i) / divisor;

			// Format the label value
			String text = null;
			// A format code, when set, takes precedence over the DecimalFormat.
			if (this.getLabel() != null) {
				text = X.a(lab, this.getLabel());
			}
			else {
				text = format.format(lab);
			}
			
			// Initialize the label
			TextLabel label = TextLabel.createLabel(text);

			label.setFont(this.getFont());		        	
			label.setColor(this.getColor());
			label.setRotation(this.getRotation());
			label.setOffsetX2(this.getLabelSpacing());

			label.measure(g);

			// Add the label to the list
			list.add(label);
			
			Axis2 oAxis = this.getOtherAxis();
			if (this.getOrientation() == com.aspose.chart.enums.AxisOrientation.VERTICAL) {				
				// Update label position				
				double center = this.getRight();				
				// Label i sits i/nLab of the way down the axis, matching getTickValue, whose tick
				// 0 is the maximum unless the plot order is reversed.
				double middle = this.getTop() + (double)this.getHeight2() * (double)i /(double) nLab ;
				double distance = 10; 
				
				switch(this.getTickLabelPosition()){
				case HIGH:
					// Subtracting a negative distance places the label 10 pixels beyond the cross
					// axis's right edge.
					label.setLeft(oAxis.getRight() - (-distance));
					break;
				case LOW:
					label.setRight(oAxis.getLeft() - distance);
					break;
				case NEXT_TO_AXIS:
					if (this.isVerticalMirrored())
						label.setLeft(this.getLeft() - (-distance));
					else
						label.setRight(center - distance);
					break;
				case NONE:
					// Falling through to default is harmless; the label is still positioned, just
					// hidden.
					label.setVisible(false);
				default:
					break;				
				}				
				label.setCenterY(middle + this.getOffsetY());	
			}
			else {				
				// Update label position				
				double middle = this.getRight() - (double)this.getWidth2() * (double)i /(double)nLab ;
				double center = this.getTop();
				double distance = 10;
				
				switch(this.getTickLabelPosition()){
					case HIGH:
						label.setBottom(oAxis.getTop() - distance);
						break;
					case LOW:
						label.setTop(oAxis.getBottom() - (-distance));
						break;
					case NEXT_TO_AXIS:
						if (this.isHorizontalMirrored())							
							label.setBottom(this.getBottom() + (-distance));
						else
							label.setTop(center + distance);
						break;
					case NONE:
						label.setVisible(false);
					default:
						break;				
				}
				label.setCenterX(middle + this.getOffsetX());
			}
		}
	}
	
	/**
	 * return Unit divisor 
	 */
	public long getUnitDivisor()
	{
		// Kept as long because a million millions exceeds the int range; the division in
		// buildLabels is done in double.
		long divisor=1;
		 
		switch(displayUnit)
		{
			case xlNone:
			{
				divisor=1;
				break;
			}
			case xlHundreds:
			{
				divisor=100;
				break;
			}
			case xlThousands:
			{
				divisor=1000;
				break;
			}
			case xlTenThousands:
			{
				divisor=10000;
				break;
			}
			case xlHundredThousands:
			{
				divisor=100000;
				break;
			}
			case xlMillions:
			{
				divisor=1000000;
				break;
			}
			case xlTenMillions:
			{
				divisor=10000000;
				break;
			}
			case xlHundredMillions:
			{
				divisor=100000000;
				break;
			}
			case xlThousandMillions:
			{
				divisor=1000000000;
				break;
			}
			case xlMillionMillions:
			{
				divisor=1000000000000L;
				break;
			}
		
		}
		return divisor;
		
	}

	/**
	 * Gets the value of the specified tick.
	 * @param i The tick index.
	 * @return The value.
	 */
	private double getTickValue(int i) {
		
		// Linear ticks are evenly spaced from the maximum down, or from the minimum up when
		// reversed: min 0, max 100, 5 intervals puts tick 1 at 80. Log ticks step one power of the
		// base per index.
		double max = getMaximum();
		double min = getMinimum();
		
		double lab;
		
		if (isLogarithmic()) {
			double base = getLogBase();
			
			double level;			
			if (isReversed()) {
				level = logBase(min, base) + i;
			} else {
				level = logBase(max, base) - i;
			}
			
			lab = Math.pow(base, level);
		} else {
			if (isReversed()) {
				lab = min + (max - min) * i / this.getIntervalCount();
			} else {
				lab = max - (max - min) * i / this.getIntervalCount();
			}
		}
		return lab;
	}

	/**
	 * Converts a value into its pixels position along the axis.
	 */
	public double valueToPosition(double value) {
		
		Rectangle2D rect = getChart().getPlotArea().getLayoutBounds();
		
		double start = 0.0;
		double dim = 0.0;
		if (getOrientation() == com.aspose.chart.enums.AxisOrientation.HORIZONTAL) {
			
			// A horizontal axis starts at the right edge and runs leftward by a negative width, so
			// the maximum maps to maxX and the minimum to the left edge; a vertical axis maps the
			// maximum to the top. Vertical example: top 50, height 200, range 0..100, value 25
			// gives 50 + 200 * 75 / 100 = 200.
			start = rect.getMaxX() + this.getOffsetX();
			dim = -rect.getWidth();			
		} else {
			
			dim = rect.getHeight();
			start = rect.getY() + this.getOffsetY();
		}
		
		// Values outside the axis range are clamped to its nearest end.
		double val = Math.max(Math.min(value, getMaximum()), getMinimum());
		
		double pos;
		if (isLogarithmic()) {
			
			double base = getLogBase();
			double range = logBase(getMaximum(), base) - logBase(getMinimum(), base);
			
			if (isReversed()) {	
				pos = start + dim * (logBase(val, base) - logBase(getMinimum(), base)) / range;				
			} else {
				
				pos = start + dim * (logBase(getMaximum(), base) - logBase(val, base)) / range;
			}
		} else {			
			if (isReversed()) {				
				pos = start + dim * (val - getMinimum()) / (getMaximum() - getMinimum());
			} else {				
				pos = start + dim * (getMaximum() - val) / (getMaximum() - getMinimum());
			}
		}
		return pos;
	}
	
	public double valueToLength(double value) {
		// Signed pixel distance from the origin to the value along the axis direction.
		return (this.valueToPosition(value) - this.valueToPosition(this.getOrigin()));
	}
	
	@Override
	public double getOrigin() {
		
		if (isLogarithmic()) {
			// The logarithm of zero or a negative value is undefined, so a log axis falls back to
			// 1, whose logarithm is 0 in any base.
			if (isCrossesAutomatic() || super.getOrigin() <= 0) {
				return 1.0;
			}
		} 
		return super.getOrigin();
	}

	public double getOriginPosition() {
		return this.valueToPosition(this.getOrigin());
	}

	/**
	 * Calculates the axis scale.
	 */
	public void calculateScale() {
		
		if (isLogarithmic()) {
			calculateLogScale();
		} else {
			double axisMax = this.getDataMax();
			double axisMin = this.getDataMin();
			// Mostly negative data is mirrored to positive, scaled, then flipped back inside
			// calculateLinearScale: data -50..10 is scaled as -10..50.
			if (axisMax < Math.abs(axisMin)) {
				calculateLinearScale(-axisMax, -axisMin);
			} else {
				calculateLinearScale(axisMin, axisMax);
			}

			com.aspose.chart.enums.AxisGroup ag = getAxisLayout().getAxisGroup(); 
			// Entries are 1-based and the first entry alone decides whether the group is
			// percent-stacked. Values are then fractions, so automatic bounds are capped at -1 and
			// 1, with major units of 0.2 across zero and 0.1 otherwise.
			LegendEntryCollection entries = getChart().getGroupCollection(ag);
			
			// Limit the scale for a percent-stacked group
			if (entries.getCount() > 0 && 
				entries.getEntry(1).isPercentStacked()) {		
					
					// If axis axMax > 1
					if (getMaximum() > 1 && isAutoMax()) {
						setMaximum(1);
					}
					
					// If axis axMin < -1
					if (getMinimum() < -1 && isAutoMin()) {
						setMinimum(-1);
					}
					
					// If major unit is not set
					if (isAutoMajorUnit()) {
						if (getMinimum() < 0) {
							setValueStep(0.2);
						} else {
							setValueStep(0.1);
						}
					}
					
					// Minor unit
					if (isAutoMinorUnit()) {
						setMinorUnit(getValueStep() / 5);
					}
			}
		}
	}
	
	/**
	 * Returns data series maximum value.
	 */
	public double getDataMax() {
		return getAxisLayout().getMaxValue();
	}

	/**
	 * Returns data series minimum value.
	 */
	public double getDataMin() {
		return getAxisLayout().getMinValue();
    }
	
	/**
	 * Calculates the min/max/major for a logarithmic scale.	
	 */
	private void calculateLogScale() {
		
		// Get the max and min values
		double max = getAxisLayout().getMaxValue();
		// A log scale needs the smallest positive value, since zero and negatives have no
		// logarithm.
		double min = getAxisLayout().getMinPositiveValue();
		
		// Get scale base
		double base = getLogBase();
		
		// Calculate max	
		double step = 1.0;
		double axMax;
		// Base 10: max 350 rounds up to 1000; max 0.5 rounds down to 0.1, then times the base
		// gives 1, so the data sits at or below the axis maximum.
		if (max > 1.0) {
			axMax = this.roundToPower(max);
		} else {
			axMax = roundToPower(max) * base;
		}

		// If max of the axis is not set, calculate it automatically
		if (isAutoMax()) {
			setMaximum(axMax);
		}
		
		// Calculate min	
		double axMin;
		// Base 10: min 50 rounds up to 100, divided by the base gives 10; min 0.5 rounds down to
		// 0.1. Either way the axis minimum is at or below the data.
		if (min > 1) {
			axMin = roundToPower(min) / base;
		} else {
			axMin = roundToPower(min);
		}
			
		// If min is not set, calculate it automatically
		if (isAutoMin()) {
			setMinimum(axMin);
		}
		
		// If major unit is not set
		if (isAutoMajorUnit()) {
			// Major and minor units on a log axis are the base itself, one power per tick.
			setValueStep(base);
		}

		// Minor unit
		if (isAutoMinorUnit()) {
			setMinorUnit(base);
		}

		com.aspose.chart.enums.AxisGroup ag = getAxisLayout().getAxisGroup(); 
		LegendEntryCollection entries = getChart().getGroupCollection(ag);
		
		// Limit the scale for a percent-stacked group
		if (entries.getCount() > 0 && 
				entries.getEntry(1).isPercentStacked()) {		
				
				// If axis axMax > 1
				if (getMaximum() > 1 && isAutoMax()) {
					setMaximum(1);
				}
				
				// If axis axMin > .01
				if (getMinimum() > .01 && isAutoMin()) {
					setMinimum(.01);
				}
				
				if (isCrossesAutomatic()) {
					setCrossesValue(1);
				}

		}
	}
	
	/*
	 * Compute logarithm of a number using a different base
	 */
	private double logBase(double number, double base) {
		// Change of base; only a positive number gives a finite result.
		return Math.log(number) / Math.log(base);
	}
	
	/*
	 * Round a number to next power
	 */
	private double roundToPower(double x) {
		
		// For x > 1 returns the smallest power of the base not below x; otherwise the largest
		// power not above x, or 1 when x is not positive. Base 10: 350 gives 1000, 0.05 gives 0.01.
		double b = getLogBase();
		
		int power = 0;
		
		if (x > 1.0) {
			while (x > Math.pow(b, power)) {
				power++;
			}
		} else {
			while (x > 0 && x < Math.pow(b, power)) {
				power--;
			}
		}
		
		return Math.pow(b, power);
	}


	/**
	 * Calculates the min/max/major for a linear scale.	
	 */
	private void calculateLinearScale(double min, double max) {
		
		// calculateScale mirrors mostly negative data first, so max is at least 0 when called from
		// there.
		if (max < min || max < 0)
			throw new IllegalArgumentException("ValueAxis' maximum value is smaller than minimum value or zero.");
		
		//initial approximation of step
		double step = getNiceStep(Math.max(Math.abs(min), Math.abs(max)));

		//initial approximation of maximum and minimum on this step
		double axMax = Math.floor(max / step) * step + step;
		double axMin = min < 0 ? Math.ceil(min / step) * step - step : 0;
																			
		//special calculations for negligible datavalue interval
		if (max != min)
		{
			// When the data sits far above zero relative to its spread, the axis hugs the data
			// instead of starting at zero: min 100, max 110 ends with step 2, axMin 94, axMax 112.
			if (min / (max - min) >= 5)
			{
				//special modification for negligible datavalue interval
				step = getNiceStep(max - min);
				// Coarsens the step until the spread covers at most about nine steps (spread * 11
				// <= step * 100).
				while ((max - min) * 11 > step * 100)
				{
					step = roundToNiceValue(step);
				}

				axMax = Math.floor(max / step) * step + step;
				// (3 * min - max) / 2 is min less half the spread, floored to the step: 100 and
				// 110 give 95, floored to 94.
				axMin = Math.floor((3 * min - max) / (2 * step)) * step;
			}			
		}
																			
		//adjusting step for lower value even if current maximum and minimum are good - need to adjust axis minimum then
		while ((axMax - axMin) / step > 11)
		{
			// Keeps at most 11 intervals, and at most 10 when the axis crosses zero.
			step = roundToNiceValue(step);
		}
		
		while ((axMax - axMin) / step > 10 && axMin < 0)
		{
			step = roundToNiceValue(step);
		}

		// Re-aligns the minimum to the final step; a negative minimum keeps one extra step below
		// the data.
		axMin = axMin < 0 ? Math.ceil(min / step) * step - step : Math.ceil(axMin / step) * step;
		
		// Adds a step below a positive minimum when the span above axMin exceeds three times the
		// gap below the data.
		if (axMin > 0 && max - axMin > 3 * (min - axMin))
		{
			axMin -= step;
		}

		//adjusting maximum of the axis
		axMax = Math.ceil(axMax / step) * step;
		// Data within 1/21 of the top (max > 20/21 of axMax) gets an extra step of headroom: axMax
		// 100 and max 96 gives 2016 > 2000. A zero-based axis then re-coarsens to keep at most 10
		// intervals.
		if (max * 21 > axMax * 20 && axMin < 0)
		{
			step = roundToNiceValue(step);
			axMax = Math.ceil(axMax / step) * step + step;
		}
		else if (max * 21 > axMax * 20 && axMin == 0)
		{
			axMax = Math.ceil(axMax / step) * step + step;
			while ((axMax - axMin) / step > 10)
			{
				step = roundToNiceValue(step);
				axMax = Math.ceil(axMax / step) * step;
			}
		}
		else if ((max - min) * 21 > (axMax - min) * 20)
		{
			axMax = Math.ceil(axMax / step) * step + step;
		}

		// If axis lies in negative scale, axMin and axMax should be swapped.
		if (this.getDataMax() < Math.abs(this.getDataMin())) {
			double temp = -axMin;
			axMin = -axMax;
			axMax = temp;
		}

		// If max of the axis is not set, calculate it automatically
		if (isAutoMax()) {
			setMaximum(axMax);
		}
		
		// If min is not set, calculate it automatically
		if (isAutoMin()) {
			setMinimum(axMin);
		}
		
		// If major unit is not set
		if (isAutoMajorUnit()) {
			setValueStep(step);
		}
	
		if (isAutoMinorUnit()) {
			setMinorUnit(step / 5);
		}
	}
	
	/*
	 * Rounds a step up to the next nice value.
	 */
	private double roundToNiceValue(double value) {
		
		double ret;
		// "%1$.2E" yields forms like "2.00E+01", so the first character is the leading digit and
		// the exponent suffix can be reused.
		String number = String.format("%1$.2E", Math.abs(value));
		int firstDigit = Integer.parseInt(number.substring(0, 1));
		// Rounds the leading digit up to 2, 5 or 10 at the same exponent: 1.20E+00 gives 2,
		// 2.00E+01 gives 50, 5.00E+01 gives 100. Zero gives 1.
		switch (firstDigit)
		{
			case 0:
				ret = 1;
				break;
			case 1:
				ret = 2;
				break;
			case 2:
			case 3:
			case 4:
				ret = 5;
				break;
			case 5:
				ret = 10;
				break;
			default:
				ret = 10;
				break;
		}

		
		number = ret + number.substring(number.indexOf("E"));
		
		ret = Double.parseDouble(number);		
		
		return ret;
	}

	/*
	 * Gets nice step for axis.
	 */
	private double getNiceStep(double value)
	{
		double newValue, sign;
		String number = String.format("%1$.2E", Math.abs(value));
		int firstDigit = Integer.parseInt(number.substring(0, 1));		
		// Leading digit 1 maps to 0.2, 2 to 4 map to 0.5, others to 1, at the value's own
		// exponent: 87 gives 10, 150 gives 20, 300 gives 50.
		newValue = (firstDigit == 1 ? .2 : firstDigit < 5 ? .5 : 1);
		
		number = newValue + number.substring(number.indexOf("E"));
		
		newValue = Double.parseDouble(number);
		
		return newValue;
	}


}
