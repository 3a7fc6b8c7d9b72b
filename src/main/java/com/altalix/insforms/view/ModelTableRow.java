/*
 * Data for one table row: the code of its row style and an ordered list of named column values.
 */
package com.altalix.insforms.view;

import java.util.ArrayList;

/**
 * 表格行数据
 */
public class ModelTableRow {

	public ArrayList<ModelTableCol> cols;
	public String rowStyle;
	
	public ModelTableRow(){}
	
	/**
	 * 带指定风格的行
	 * @param style
	 */
	public ModelTableRow( String style )
	{
		rowStyle = style;
	}

	public String getRowStyle() {
		return rowStyle;
	}

	public void setRowStyle(String rowStyle) {
		this.rowStyle = rowStyle;
	}

	public ArrayList<ModelTableCol> getCols() {
		return cols;
	}

	public void setCols(ArrayList<ModelTableCol> cols) {
		this.cols = cols;
	}
	
	public void addCol( ModelTableCol col )
	{
		// Created on first add, so getCols returns null for a row that never had a column.
		if( cols == null ) cols = new ArrayList<ModelTableCol>();
		cols.add(col);
	}
	
	public void addCol( String code ,String value )
	{
		// Pairs with a null code or null value are skipped silently rather than added as empty
		// columns.
		if( code != null && value !=null )
		{
			ModelTableCol col = new ModelTableCol();
			col.setName(code);
			col.setValue(value);
			addCol(col);
		}
	}
	
}
