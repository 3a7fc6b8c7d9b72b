/*
 * Ordered collection of form item values. add(Object) chooses by runtime type: a single value is
 * appended and another list is flattened into this one. Anything else, and null, is dropped.
 */
package com.altalix.insforms;

import java.util.ArrayList;

/**
 * 多项表单数据数据表
 *
 */

public class EInsFormItemList {

	private ArrayList<EInsFormItemValue> mArrayList;

	public EInsFormItemList() {
		mArrayList = new ArrayList<EInsFormItemValue>();
	}

	public int getCount() {
		return mArrayList.size();
	}

	public ArrayList<EInsFormItemValue> getInsFormList() {
		// Returns the backing list itself, so changes by the caller show up here.
		return mArrayList;
	}

	public void setInsFormList(ArrayList<EInsFormItemValue> insFormList) {
		// Passing null makes the size and get calls throw; clear is the only method that checks
		// for it.
		this.mArrayList = insFormList;
	}

	public EInsFormItemValue get(int pos) {
		return mArrayList.get(pos);
	}

	/**
	 * Non-null objects of any other type are ignored.
	 */
	public void add(Object object) {
		if (object != null) {
			if (object instanceof EInsFormItemValue) {
				add((EInsFormItemValue) object);
			} else if (object instanceof EInsFormItemList) {
				add((EInsFormItemList) object);
			}
		}
	}

	public void add(EInsFormItemValue item) {
		mArrayList.add(item);
	}

	/**
	 * Copies the other list's items one at a time in order; nested lists are not kept, only their
	 * items.
	 */
	public void add(EInsFormItemList itemList) {
		if (itemList != null) {
			for (int i = 0; i < itemList.getCount(); i++) {
				mArrayList.add(itemList.get(i));
			}
		}

	}

	public void clear() {
		if (mArrayList != null) {
			mArrayList.clear();
		}
	}
}
