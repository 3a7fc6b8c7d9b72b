/*
 * A Spinner-based form field that lists name/value items and reports the selection through the
 * InsureCompoment contract. Every constructor ends in initWidget, which fixes full-width,
 * wrap-height layout with 5-pixel margins and keeps the context for later adapter creation. One of
 * the two setEntries overloads builds or accepts the item list and installs a new ArrayAdapter.
 * The adapter draws each Item by its toString, the name. getValue returns the selected item's
 * value, and getKey prefers that item's own key over the one stored by setKey.
 */
package com.draberia.aep.insforms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class InsureSpinner extends Spinner implements InsureCompoment {
		private String key;
	   List<Item> mItems;
	   private ArrayAdapter<Item> mAdapter;	
	   private Context mContext;
	public InsureSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		initWidget(context);
	}

	public InsureSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context);
	}

	public InsureSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	public InsureSpinner(Context context, int mode) {
		super(context, mode);
		initWidget(context);
	}

	public InsureSpinner(Context context) {
		super(context);
		initWidget(context);
	}

	/**
	 * mContext is kept because both setEntries overloads need it to build their ArrayAdapter.
	 */
	private void initWidget(Context context) {
		this.mContext = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		setLayoutParams(lp);
	}

	@Override
	public Object getValue() {
		Item item = (Item) getSelectedItem();
		return item.value;
	}

	@Override
	public void setValue(Object obj) {
		
	}



	@Override
	public String getKey() {
		Item item = (Item) getSelectedItem();
		// Falls back when nothing is selected or the item's key is null or empty. Example: with
		// setKey("car") and a selected item whose key is "", the result is "car".
		if (item != null && (!TextUtils.isEmpty(item.key))) {
			return item.key;
		}
		return key;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Items are paired by index. The loop runs over splitValues, so names needs at least that many
	 * entries, or the index throws. Item.key stays null here, so getKey falls back to the stored
	 * key.
	 */
	public void setEntries(String[] names, String[] splitValues) {
	    mItems = new ArrayList<Item>();
		// Example: names {"A","B"} with values {"1","2"} gives two items shown as A and B.
		// Selecting the first makes getValue return "1".
		for(int i=0;i<splitValues.length;i++){
			Item item = new Item();
			item.name = names[i];
			item.value = splitValues[i];
			mItems.add(item);
		}
		mAdapter = new ArrayAdapter<Item>(mContext,
				android.R.layout.simple_spinner_item, mItems);
		setAdapter(mAdapter);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	}
	
	   /**
	    * Plain holder for one entry. Only name affects display, because ArrayAdapter renders each
	    * item through toString.
	    */
	   public static class Item{
	    	public String value;
	    	public String key;
	    	public String name;
	    	public String getKey() {
				return key;
			}
			public void setKey(String key) {
				this.key = key;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getValue() {
				return value;
			}
			public void setValue(String value) {
				this.value = value;
			}
			@Override
	    	public String toString() {
	    		return name;
	    	}
	    }

	/**
	 * mItems is set to the caller's list itself, and the new adapter is built on that list.
	 */
	public void setEntries(List<Item> itms) {
		mItems = itms;
		mAdapter = new ArrayAdapter<Item>(mContext,
				android.R.layout.simple_spinner_item, mItems);
		setAdapter(mAdapter);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Type tag that identifies this kind of component, alongside getKey and getValue.
	 */
	@Override
	public String getType() {
		return "spinner";
	}

}
