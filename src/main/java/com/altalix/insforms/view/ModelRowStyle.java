/*
 * Named row style: a style for the row itself plus an ordered list of column styles, found by
 * styleCode from table parts and tables.
 */
package com.altalix.insforms.view;

import java.util.ArrayList;

public class ModelRowStyle {

	String styleCode;
	ModelItemStyle rowStyle; 
	ArrayList<ModelItemStyle> colsStyle;
	public ModelItemStyle getRowStyle() {
		return rowStyle;
	}
	public void setRowStyle(ModelItemStyle rowStyle) {
		this.rowStyle = rowStyle;
	}
	public ArrayList<ModelItemStyle> getColsStyle() {
		return colsStyle;
	}
	public void setColsStyle(ArrayList<ModelItemStyle> colsStyle) {
		this.colsStyle = colsStyle;
	}
	public String getStyleCode() {
		return styleCode;
	}
	public void setStyleCode(String styleCode) {
		this.styleCode = styleCode;
	}
	
	public void addColStyle( ModelItemStyle s )
	{
		// The column list is created on first add, so getColsStyle returns null until a style is
		// added or a list is set.
		if( colsStyle == null ) colsStyle = new ArrayList<ModelItemStyle>();
		colsStyle.add(s);
	}
	
	
}
