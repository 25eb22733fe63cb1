/*
 * Holds the settings for one text on a seal, which ImageUtils.addText reads when it draws the
 * text.
 */
package com.kg.services.base.beans;

import com.kg.services.base.beans.enums.TextInfoPosType;

import java.awt.Font;

/**
 * A text drawn on the seal. The defaults match the seal's own: 宋体, size 12, black, plain, at the
 * bottom right, long lines wrapped.
 */
public class KgTextInfo {

	/**
	 * Split into lines at "\r\n"; addText skips the whole text when this is null or empty.
	 */
	private String signText;

	/**
	 * Font family name; java.awt.Font falls back to a default family when this one is not
	 * installed.
	 */
	private String fontName = "宋体";

	/**
	 * Passed to java.awt.Font as the point size.
	 */
	private int fontSize = 12;

	/**
	 * RGB.
	 */
	private int fontColor = 0;

	/**
	 * A java.awt.Font style.
	 */
	private int fontStyle = Font.PLAIN;

	/**
	 * addText centres the text only for CENTER_MIDDLE; any other value, null included, puts it at
	 * the bottom right.
	 */
	private TextInfoPosType posType = TextInfoPosType.SOUTH_RIGHT;

	/**
	 * When true, addText wraps a line wider than the image character by character, and each piece
	 * keeps at least one character even if that alone is too wide.
	 */
	private boolean breakWord = true;

	public KgTextInfo() {
	}

	public KgTextInfo(String signText) {
		this.signText = signText;
	}

	public String getSignText() {
		return signText;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public TextInfoPosType getPosType() {
		return posType;
	}

	public void setPosType(TextInfoPosType posType) {
		this.posType = posType;
	}

	public boolean isBreakWord() {
		return breakWord;
	}

	public void setBreakWord(boolean breakWord) {
		this.breakWord = breakWord;
	}
}
