package com.aspose.chart;

import com.aspose.chart.enums.FillType;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * The fill type decides which stored value getPaint uses; values for the other types are kept but
 * ignored.
 */
public class FillFormat 
{
	private FillType fillType = FillType.AUTOMATIC;
	private Color solidColor;
	private GradientFill2 gradient;
	private BufferedImage picture;
	
	private PaintProvider paintProvider;
	
	/**
	 * Gets the solid color of filling area.
	 */
	public Color getSolidColor()
	{
		return solidColor;
	}

	/**
	 * Sets solid filling.
	 * @param color Color of filling.
	 * @param transparency Transparency.
	 */
	public void setSolidFill(Color color, float transparency) 
	{
		fillType = FillType.SOLID_FILL;

		solidColor = new Color(
			color.getRed()/255f, 
			color.getGreen()/255f, 
			color.getBlue()/255f, 
			1 - transparency); 
	}

	/**
	 * Gets either automatic filling or not.
	 */
	public boolean isAutomatic()
	{
		return fillType == FillType.AUTOMATIC;
	}
	
	/**
	 * Sets filling to automatic.
	 */
	public void setAutomatic()
	{
		fillType = FillType.AUTOMATIC;
	}
	
	/**
	 * Gets either filled or not.
	 */
	public boolean isFilled()
	{
		return fillType != FillType.NO_FILL;
	}
	
	/**
	 * Sets the area to be either filled or not.
	 */
	public void setFilled(boolean filled)
	{
		if(filled)
		{
			if(fillType == FillType.NO_FILL)
				setAutomatic();
		}
		else
		{
			setNoFill();
		}
	};
	
	public void setPaintProvider(PaintProvider paintProvider)
	{
		this.paintProvider = paintProvider;
	}
	
	/**
	 * Sets filling to no fill.
	 */
	public void setNoFill() 
	{
		fillType = FillType.NO_FILL;
	}

	/**
	 * Sets gradient filling.
	 */
	public void setGradientFill(GradientFill2 gradienFill) 
	{
		fillType = FillType.GRADIENT_FILL;
		gradient = gradienFill;
	}

	public Paint getDefaultPaint(){
		return getPaint(null);
	}
	
	/**
	 * With a null shape a gradient falls back to its own paint and a picture fill returns null.
	 * Automatic without a provider yields EMPTY_COLOR.
	 */
	public Paint getPaint(Shape baseShape) 
	{
		Paint result = null; 
		
		switch (fillType) {
		case NO_FILL:
			result = ColorConstants.EMPTY_COLOR;
			break;
		case AUTOMATIC:
			if(paintProvider != null)
			{
				result = paintProvider.getAutomaticPaint();
			}
			else
			{
				result = ColorConstants.EMPTY_COLOR;
			}

			break;
		case SOLID_FILL:  
			result = (Paint)solidColor;
			break;
		case GRADIENT_FILL:
			if(baseShape != null){
				result = gradient.createPaint(baseShape);
			}
			else {
				result = gradient.getPaint();
			}
			break;
		case PICTURE_FILL:
			if(baseShape != null){
				result = new TexturePaint(picture, baseShape.getBounds2D());
			}
			break;
		default:
			break;
		}

		return result;
	}
}
