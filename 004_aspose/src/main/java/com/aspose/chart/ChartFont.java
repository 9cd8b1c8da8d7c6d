package com.aspose.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a particular format for text, including font face, size, and style
 * attributes.
 * 
 */
public class ChartFont extends Font {

	/**
	 * Font that also carries foreground and background colors. baseFont holds the same face, style
	 * and size as a plain Font for Graphics2D.
	 */
	private Color foreground = Color.black;
	private Color background = ColorConstants.EMPTY_COLOR;
	private Font baseFont;
	
	public ChartFont(Map<? extends Attribute, ?> args) {
		super(args);
		baseFont = new Font(args);
		Object bkd;
		// Color entries in the map must be Color instances, or the cast throws ClassCastException.
		if((bkd = args.get(TextAttribute.BACKGROUND)) != null){
			background = (Color)bkd;
		}
		Object fgd;
		if((fgd = args.get(TextAttribute.FOREGROUND)) != null){
			foreground = (Color)fgd;
		}
	}

	/**
	 * This constructor keeps the default colors, black and EMPTY_COLOR.
	 */
	public ChartFont(String name, int style, int size) {
		super(name, style, size);
		baseFont = new Font(name, style, size);
	}

	public Font getBaseFont() {
		return baseFont;
	}
	
	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	/**
	 * Create map of attributes
	 */
	@Override
	public Map<TextAttribute, ?> getAttributes(){
		// Adds the colors so runs and deriveFont see them next to the font attributes.
		Map map = super.getAttributes();
		
		// put custom attributes to the map
		if(background != null){
			map.put(TextAttribute.BACKGROUND, background);
		}
		if(foreground != null){
			map.put(TextAttribute.FOREGROUND, foreground);
		}
		return map;
	}
	
	/**
	 * Returns the keys of all the attributes allowed in Fonts. The 
	 * returned attributes can be used to get and set attribute
	 * values in calls to <code>getAttributes()</code>, 
	 * <code>deriveFont(Map)</code>, and <code>AttributedCharacterIterator.getAttributes().</code>
	 */
	@Override
	public Attribute[] getAvailableAttributes(){
		return new Attribute[] { 
				TextAttribute.FAMILY, 
				TextAttribute.WEIGHT,
				TextAttribute.POSTURE,
				TextAttribute.SIZE,
				TextAttribute.TRANSFORM,
				TextAttribute.SUPERSCRIPT,
				TextAttribute.WIDTH,
				TextAttribute.BACKGROUND,
				TextAttribute.FOREGROUND
		};
	}

	/**
	 * Create a new Font object by replicating this font object 
	 * and applying a new set of font attributes to it.
	 */ 
	@Override
	public ChartFont deriveFont(Map<? extends Attribute, ?> attributes){
		
		// A null or empty map returns this same font, not a copy.
		if(attributes != null && attributes.size() != 0){
			Map<Attribute, Object> map = new HashMap<Attribute, Object>();
			Map<? extends Attribute, Object> old = (Map<? extends Attribute, Object>)getAttributes();
			// this is the same as putAll() method but it doesn't copy null-values
			if(old != null){
				for(Attribute objKey : old.keySet()){
					if(objKey != null && old.get(objKey) != null) 
						map.put(objKey, old.get(objKey));
				}
			}
			// get actual attributes from map
			Attribute[] attrs = getAvailableAttributes();
			for (int i = 0; i < attrs.length; i++) {
				Object value; 
				if((value = attributes.get(attrs[i])) != null){
					map.put(attrs[i], value);
				}
			}
			
			// The new font is built from the merged map, so colors not overridden carry over.
			return new ChartFont(map); 
		}

		return this;
	}

}
