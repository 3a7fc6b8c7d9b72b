/*
 * A vertical container for one section of a table, stacking header, content and footer containers
 * in that fixed order. updateViewTable rebuilds the section from a ModelTablePart. It clears all
 * three containers, then builds the header row and each content row through createTableRow. Each
 * row is linked back to this part so its cells can reach the content container. The footer is
 * cleared but never filled here, and the ViewTable reference is only stored and returned.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 
 * @描述: 表格的部分 分为header foot 和 内容部分
 */
public class ViewTablePart extends LinearLayout {
	LinearLayout mHeaderLayout;
	LinearLayout mFootLayout;
	/**
	 * Holds the content rows; a fold cell hides or shows this whole container, leaving header and
	 * footer in place.
	 */
	LinearLayout mContentLayout;
	Context mContext;
	ViewTable mViewTable;
	public ViewTablePart(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public ViewTablePart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public ViewTablePart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * 
	* @description: 初始化构成表格部分的3个容器，LinearLayout
	 */
	private void init() {
		// The order of the three addView calls sets the on-screen order: header, content, footer.
		setOrientation(VERTICAL);
		mHeaderLayout = new LinearLayout(mContext);
		mFootLayout = new LinearLayout(mContext);
		mContentLayout = new LinearLayout(mContext);
		mHeaderLayout.setOrientation(VERTICAL);
		mFootLayout.setOrientation(VERTICAL);
		mContentLayout.setOrientation(VERTICAL);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	/**
	 * 
	* @description: 设置表格头
	 */
	public void setHeaderView(ViewTableRow headViewRow) {
		// The link is set before adding so that the row's cells can find this part.
		headViewRow.setViewTablePart(this);
		// The header holds at most one row; a new one replaces the old.
		mHeaderLayout.removeAllViews();
		mHeaderLayout.addView(headViewRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 
	* @description: 添加表格内容部分行，一个ViewTableRow代表单表格的一行
	 */
	public void addView(ViewTableRow rowViewTableRow) {
		// Content rows are appended; only updateViewTable clears them first.
		rowViewTableRow.setViewTablePart(this);
		mContentLayout.addView(rowViewTableRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 
	* @description: 返回表格内容部分 LinearLayout
	 */
	public View getContentView() {
		return mContentLayout;
		
	}

	public ViewTable getViewTable() {
		return mViewTable;
	}

	public void setViewTable(ViewTable mViewTable) {
		this.mViewTable = mViewTable;
	}
	
	/**
	 * 
	* @description: 刷新表单数据内容
	 */
	public void updateViewTable(ModelTablePart modelTablePart) {
		if(modelTablePart != null) {

			try {
				// Clearing first keeps repeated updates from stacking duplicate rows.
				mHeaderLayout.removeAllViews();
				mContentLayout.removeAllViews();
				mFootLayout.removeAllViews();
				if(modelTablePart.getHeaderRow()!=null){
					ViewTableRow headViewRow = createTableRow(modelTablePart.getHeaderRow(),mContext,modelTablePart);
					if(headViewRow != null) {
						setHeaderView(headViewRow);
					}
				}
				ArrayList<ModelTableRow> listRows = modelTablePart.getRows();
				for(int i=0;i<listRows.size();i++) {
					ModelTableRow row = listRows.get(i);
					// Publishes the row position in the static field that the row's styling reads
					// to pick the odd background, e.g. i = 1 is odd. The header, built before this
					// loop, sees whatever value the field held from the previous build, 0 at
					// first.
					ViewTableRow.index = i;
					ViewTableRow rowViewTableRow = createTableRow(row,mContext,modelTablePart);
					if(rowViewTableRow != null) {
						addView(rowViewTableRow);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	* @description: 根据每行的数据构建成 ViewTableRow 行视图
	 */
	public ViewTableRow  createTableRow(ModelTableRow rowData,Context context,ModelTablePart tablePart) {
		ViewTableRow rowView = null;
		try {
			// Returns null only if the constructor fails, and callers skip null. init catches its
			// own errors, so a row with bad data still comes back, possibly with no cells.
			rowView = new ViewTableRow(context);
			rowView.init(rowData,tablePart);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
