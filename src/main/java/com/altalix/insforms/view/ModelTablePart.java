/*
 * Model for one group of a table: an optional header and footer row, the data rows, the row styles
 * defined for this group, and a link back to the owning table. getRowStyle searches this group's
 * styles first. It falls back to the table's styles only when the group has no match. A group can
 * therefore override a table-wide style by defining one under the same code.
 */
package com.altalix.insforms.view;

import java.util.ArrayList;

/**
 * 表格分组，每一个表格分组包涵一组数据及其行风格
 */
public class ModelTablePart {

	String code;

	public ModelTablePart()
	{}

	public ModelTablePart( String code ){

		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	ModelTableRow headerRow;
	ModelTableRow footRow;
	ArrayList<ModelTableRow> rows;
	ArrayList<ModelRowStyle> styles;
	/**
	 * Set by TableViewBuilder.createTableView before the part is rendered; until then getRowStyle
	 * has no table to fall back to.
	 */
	ModelTableView modelTableView;

	public ModelTableRow getHeaderRow() {
		return headerRow;
	}
	public void setHeaderRow(ModelTableRow headerRow) {
		this.headerRow = headerRow;
	}
	public ModelTableRow getFootRow() {
		return footRow;
	}
	public void setFootRow(ModelTableRow footRow) {
		this.footRow = footRow;
	}
	public ArrayList<ModelTableRow> getRows() {
		return rows;
	}
	public void setRows(ArrayList<ModelTableRow> rows) {
		this.rows = rows;
	}
	public ArrayList<ModelRowStyle> getRowStyles() {
		return styles;
	}
	public void setRowStyles(ArrayList<ModelRowStyle> styles) {
		this.styles = styles;
	}

	public ModelRowStyle getRowStyle( String styleCode )
	{
		if( styles != null )
		{
			for( int i =0 ; i<styles.size();i++ )
			{
				String code = styles.get(i).getStyleCode();
				// The first style whose code equals the requested one wins; styles with a null
				// code never match, and a null request matches nothing here.
				if( code != null && code.equals(styleCode))
				{
					return styles.get(i);
				}
			}
		}
		//如果在组内找不到，则在表格中查找
		if( modelTableView != null )
		{
			return modelTableView.getRowStyle(styleCode);
		}
		// Null when neither this part nor its table defines the code.
		return null;
	}

	public void addRowStyle( ModelRowStyle item )
	{
		// Lists are created lazily, so getRows and getRowStyles return null until something is
		// added or set.
		if( styles ==null)styles = new ArrayList<ModelRowStyle>();
		styles.add(item);
	}

	public void addRowData(ModelTableRow item )
	{
		if( rows ==null)rows = new ArrayList<ModelTableRow>();
		rows.add(item);
	}

	public ModelTableView getModelTableView() {
		return modelTableView;
	}

	public void setModelTableView(ModelTableView modelTableView) {
		this.modelTableView = modelTableView;
	}



}
