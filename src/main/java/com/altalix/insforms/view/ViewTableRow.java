/*
 * A horizontal LinearLayout representing one table row, built from a ModelTableRow and the row
 * style it names in the ModelTablePart. init styles the row and creates one cell per column style,
 * stored in cols under the style code. It then fills values by matching each data column's name to
 * that code. The static index, set by the caller before construction, selects the odd-row
 * background, and the part reference links cells back to their table section.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.altalix.utils.DensityUtil;
import com.draberia.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @描述: 表格的行
 */

public class ViewTableRow extends LinearLayout {
	Context mContext;
	/**
	 * Keyed by column style code; with a duplicate code the later cell replaces the earlier one in
	 * the map, but both views stay in the row.
	 */
	HashMap<String,ViewTableCol> cols; // 子元素的视图
	ViewTablePart mViewTablePart;
	/**
	 * Shared by all rows; ViewTablePart writes it before building each row and styling reads it,
	 * so rows must be built one at a time in order.
	 */
	public static int index = 0;

	public ViewTableRow(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ViewTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ViewTableRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		cols = new HashMap<String,ViewTableCol>();
	}

	public void init(ModelTableRow rowData,ModelTablePart tablePart) {
		try {
			// If the named style is not found, the row is left empty, with no cells and no style.
			ModelRowStyle rowStyle = tablePart.getRowStyle(rowData.getRowStyle());
			if(rowStyle != null) {
				ModelItemStyle itemStyle = rowStyle.getRowStyle();
				// Order matters: cells must exist in cols before setColData can route values to
				// them.
				initTableRowStyle(itemStyle);
				initTableCols(rowStyle);

				ArrayList<ModelTableCol> listCols = rowData.getCols();
				for(int i=0;i<listCols.size();i++) {
					ModelTableCol colData = listCols.get(i);
					setColData(colData.getName(),colData.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置列数据
	 * @param cname
	 * @param ctext
	 */
	public void setColData(String cname, String ctext) {
		if(cols != null && cname != null) { 
			// Values reach the cell created from the column style whose code equals the data
			// column's name.
			ViewTableCol colView = cols.get(cname);
			colView.setValue(ctext);
		}
	}
	
	/**
	 * 初始化行样式
	 * @param itemStyle
	 */
	private void initTableRowStyle(ModelItemStyle itemStyle) {
		try {
			initViewStyle(this, itemStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置View基本的样式信息，背景颜色，宽、高，边距
	 * @param colView
	 * @param itemStyle
	 */
	private void initViewStyle(View colView, ModelItemStyle itemStyle) {
		if(itemStyle.getBackground() != null) {
				// Odd background applies only when a regular background is also set. Example:
				// index 3 with an odd color uses the odd color; index 2 uses the regular one.
				if(itemStyle.getOddBackgroud()!=null && index % 2 != 0){
					setBackgroundColor(Color.parseColor(itemStyle.getOddBackgroud()));
				}else{
					setBackgroundColor(Color.parseColor(itemStyle.getBackground()));
				}
		}
		if(itemStyle.getBackgroundImg() != null) {
			// Only this one image name is recognized; other names are ignored.
			if(itemStyle.getBackgroundImg().equals("bg_light_blue_title")) {
				colView.setBackgroundResource(R.drawable.bg_light_blue_title);
			}
		}	
		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;
		
		// Width and height stay wrap content unless set, in which case DensityUtil.len2px converts
		// them.
		if(itemStyle.getHeight() != null) {
			height = DensityUtil.len2px(mContext, itemStyle.getHeight());
		}
		if(itemStyle.getWidth() != null) {
			width = DensityUtil.len2px(mContext, itemStyle.getWidth());
		}
		
		LayoutParams params = new LayoutParams(width, height);
	
		if(colView instanceof LinearLayout) {
			// Padding and layout params are applied only to LinearLayout targets, such as the row
			// itself; the padding values are raw pixels.
			colView.setPadding(8, 0, 8, 0);
			((LinearLayout) colView).setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			((LinearLayout) colView).setLayoutParams(params);
		}
	}
	
	private void initTableCols(ModelRowStyle rowStyle) {
		if(rowStyle != null) {
			ArrayList<ModelItemStyle> colsList = rowStyle.getColsStyle();
			for(int i=0;i<colsList.size();i++) {
				ModelItemStyle itemStyle = colsList.get(i);
				createCol(itemStyle);
			}
		}
	}
	
	private void createCol(ModelItemStyle itemStyle) {
		try {
			// An unmatched type leaves colView null, so the next call throws; the catch below logs
			// it and no cell is added for that style.
			String type = itemStyle.getType();
			ViewTableCol colView = null;
			if(type.equals("text")) {
				colView = new ViewTableColText(mContext);
			} else if(type.equals("img")) {
				colView = new ViewTableColImg(mContext);
			} else if(type.equals("btn")) {
				colView = new ViewTableColBtn(mContext);
			}else if(type.equals("fold")){
				colView = new ViewTableColImgFold(mContext);
			}
			// The row is attached before initStyle, so a fold cell can later reach its part
			// through it.
			colView.setViewTableRow(this);
			colView.initStyle(itemStyle);
			View v = colView.getView();
			if(v !=  null) {
				// A cell is stored and added only when it returns a view.
				this.cols.put(itemStyle.getCode(), colView);
				addView(v,itemStyle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 动态添加列
	 * @param colView
	 * @param itemStyle
	 */
	private void addView(View colView,ModelItemStyle itemStyle) {
		// Sizes the cell the same way as initViewStyle, defaulting to wrap content.
		if(colView != null) {
			int width = LayoutParams.WRAP_CONTENT;
			int height = LayoutParams.WRAP_CONTENT;
			
			if(itemStyle.getHeight() != null) {
				height = DensityUtil.len2px(mContext, itemStyle.getHeight());
			}
			if(itemStyle.getWidth() != null) {
				width = DensityUtil.len2px(mContext, itemStyle.getWidth());
			}
			
			LayoutParams params = new LayoutParams(width, height);
			
			// A minimum height lets a wrap-content cell grow with its content but not shrink below
			// this size.
			if(itemStyle.getMinHeight() != null){
				int minHeight = DensityUtil.len2px(mContext,itemStyle.getMinHeight());
				colView.setMinimumHeight(minHeight);
			}
			
			// Resolves to LinearLayout's addView(View, LayoutParams), not this overload, since the
			// second argument is LayoutParams.
			addView(colView, params);
		}
		
	}



	/**
	 * @return Returns the mViewTablePart.
	 */
	public ViewTablePart getViewTablePart() {
		return mViewTablePart;
	}

	/**
	 * @param mViewTablePart The mViewTablePart to set.
	 */
	public void setViewTablePart(ViewTablePart mViewTablePart) {
		this.mViewTablePart = mViewTablePart;
	}
	
}
