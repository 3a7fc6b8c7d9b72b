/*
 * Plain bean of style fields that fastjson fills through the setters. Each getter returns the raw
 * value, so lengths, percentages and colours are parsed by the code that reads them. Every field
 * is a string that may be null, except textSize, which is 0 when the style leaves it out.
 */
package com.altalix.insforms.view;

/**
 * Style of a table row or column, read by fastjson from the insure.css assets. Lengths take the
 * forms of DensityUtil.len2px ("12dp", "30px", "50%", "40"), colours those of Color.parseColor.
 * type picks the column view: "text", "img", "btn" or "fold".
 */
public class ModelItemStyle {

	/**
	 * Matches a ModelTableCol name, which links a column's data to this style.
	 */
	String code;
	String type;
	String width;
	String height;
	String minHeight;
	String background;
	/**
	 * Renaming this field or its accessors changes the JSON key fastjson matches, because it binds
	 * by setter name.
	 */
	String oddBackgroud;
	String backgroundImg;
	String src;
	String align;
	String textColor;
	/**
	 * A bare number, unlike the length fields; 0 when the style gives none.
	 */
	int textSize;
	String textStyle;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getMinHeight() {
		return minHeight;
	}
	public void setMinHeight(String minHeight) {
		this.minHeight = minHeight;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getOddBackgroud() {
		return oddBackgroud;
	}
	public void setOddBackgroud(String oddBackgroud) {
		this.oddBackgroud = oddBackgroud;
	}
	public String getBackgroundImg() {
		return backgroundImg;
	}
	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public String getTextStyle() {
		return textStyle;
	}
	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}
}
