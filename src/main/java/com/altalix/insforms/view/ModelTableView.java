/*
 * Root table model: the ordered parts and the row styles shared by all of them.
 */
package com.altalix.insforms.view;

import java.util.ArrayList;

/**
 * 表格主结构，由若干个分组组成
 */
public class ModelTableView {

	ArrayList<ModelTablePart> parts;
	ArrayList<ModelRowStyle> styles;

	public ArrayList<ModelTablePart> getParts() {
		return parts;
	}
	public void setParts(ArrayList<ModelTablePart> parts) {
		this.parts = parts;
	}
	public ArrayList<ModelRowStyle> getRowStyles() {
		return styles;
	}
	public void setRowStyles(ArrayList<ModelRowStyle> styles) {
		this.styles = styles;
	}

	public ModelRowStyle getRowStyle( String styleCode )
	{
		// Returns the first style with a matching non-null code, or null; ModelTablePart calls
		// this as its fallback, so no level above the table is searched.
		if( styles != null )
		{
			for( int i =0 ; i<styles.size();i++ )
			{
				String code = styles.get(i).getStyleCode();
				if( code != null && code.equals(styleCode))
				{
					return styles.get(i);
				}
			}
		}

		return null;
	}



	public void addPart( ModelTablePart part )
	{
		// The part list is created on first add, so getParts returns null for an empty table.
		if( parts ==null)parts = new ArrayList<ModelTablePart>();
		parts.add(part);
	}
	
}
