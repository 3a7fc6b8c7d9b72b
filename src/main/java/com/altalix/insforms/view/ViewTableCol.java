/*
 * Base for one cell in a table row: subclasses supply the cell view and apply its style, and
 * postEvent lets a cell report user actions.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 列容器，每一个列容器包含在一个行中
 */
public abstract class ViewTableCol {

	Context ctx;
	public ViewTableCol( Context mCtx )
	{
		ctx = mCtx;
	}

	ViewTableRow mViewTableRow;

	/**
	 * Does nothing here; cell types that take a value override it.
	 */
	public void setValue( String value ){
		
	}

	public ViewTableRow getViewRow() {
		return mViewTableRow;
	}

	public void setViewTableRow(ViewTableRow mViewTableRow) {
		this.mViewTableRow = mViewTableRow;
	}


	/**
	 * 初始化样式
	 * @param style
	 */
	public abstract void initStyle( ModelItemStyle style );
	
	/**
	 * Events go out as a broadcast with action InsFormsEventCenter.ACTION and extras source, param
	 * and name, which InsFormsEventCenter.onReceive reads back; with no context nothing is sent.
	 */
	public void postEvent( BeanEvent event )
	{
		if( ctx!= null )
		{
			Intent intent = new Intent();
			intent.setAction(InsFormsEventCenter.ACTION);
			intent.putExtra("source", event.getSource() );
			intent.putExtra("param", event.getParam() );
			intent.putExtra("name", event.getName() );
			ctx.sendBroadcast(intent);
		}

	}
	
	public abstract View getView();
}
