package com.kg.commons;

import java.awt.Color;

/**
 * Colours as Delphi TColor numbers: blue << 16 | green << 8 | red.
 */
public class ColorTools {

	public static int toDelphiDecimal(Color color) {
		return color.getBlue() << 16 | color.getGreen() << 8 | color.getRed();
	}

	public static Color getDelphiRGB(int delphi) {
		return new Color(delphi & 0xFF, delphi >> 8 & 0xFF, delphi >> 16 & 0xFF);
	}
}
