/*
 * Turns a ModelTableView into Android views. createTableView builds a ViewTable, links each part
 * model back to the table, and adds one ViewTablePart per part tagged with the part's code.
 * createTablePart adds the header row and the data rows, and createTableRow builds each
 * ViewTableRow from its row model and part. An exception at any level is printed and makes that
 * level's result null. Callers skip a null part or row.
 */
package com.altalix.insforms.view;

import android.content.Context;

import java.util.ArrayList;

public class TableViewBuilder {

	private static TableViewBuilder gInstance;
	/**
	 * Remembers the model last passed to createTableView; the local view variable of the same name
	 * in that method shadows it.
	 */
	private ModelTableView tableView;
	/**
	 * 获取单例
	 */
	public static  TableViewBuilder getInstance()
	{
		if(gInstance==null)gInstance=new TableViewBuilder();
		return gInstance;
	}
	
	public ViewTable createTableView( ModelTableView tablePart,Context ctx )
	{
		tableView = tablePart;
		ViewTable tableView;
		try {
			tableView = new ViewTable(ctx);
			ArrayList<ModelTablePart> parts = tablePart.getParts();
			for( int i = 0 ;i<parts.size();i++ )
			{
				ModelTablePart modelPart = parts.get(i);
				// Must happen before the part is rendered, so row style lookups in the part can
				// fall back to the table's styles.
				modelPart.setModelTableView(tablePart);
				ViewTablePart view = createTablePart(parts.get(i), ctx );
				if( view != null )
				{
					tableView.addPart(view,modelPart.getCode() );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tableView = null;
		}

		return tableView;
	}
	
	
	public ModelTableView getTableView()
	{
		return tableView;
	}

	public ViewTablePart createTablePart( ModelTablePart tablePart,Context ctx )
	{
		ViewTablePart view ;
		try {
			view = new ViewTablePart(ctx);
			if( tablePart.getHeaderRow() != null )
			{
				ViewTableRow rowView = createTableRow( tablePart.getHeaderRow(), ctx, tablePart );
				if( rowView != null )
				{
					view.setHeaderView(rowView);
				}
			}
			ArrayList<ModelTableRow> rows =	tablePart.getRows();
			// A part whose rows list is null throws here, and the catch then drops the whole part,
			// header included.
			for( int i =0 ;i<rows.size();i++)
			{
				ModelTableRow row = rows.get(i);
				// The row index reaches the row through a static field set just before each row is
				// built, so rows must be built one at a time and in order; the header row is built
				// before the loop and sees whatever index was left over.
				ViewTableRow.index = i;//当前行号
				ViewTableRow rowView = createTableRow(row, ctx, tablePart);
				if( rowView != null )
				{
					view.addView(rowView);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
		
	}

	public ViewTableRow createTableRow( ModelTableRow tableRow,Context ctx ,ModelTablePart tablepart )
	{
		ViewTableRow view ;
		try {
			view = new ViewTableRow(ctx);
			view.init(tableRow,tablepart);

		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}
}
