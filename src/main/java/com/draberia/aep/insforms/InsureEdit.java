/*
 * Makes an EditText usable as an insure-dialog component: the value read is the current text,
 * writing calls toString on the argument, the view is the widget itself and the type is always
 * "text".
 */
package com.draberia.aep.insforms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Text field of the insure-options dialog; its value is the typed text.
 */
public class InsureEdit extends EditText implements InsureCompoment {

	private String key;

	public InsureEdit(Context context) {
		super(context);
	}

	public InsureEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Object getValue() {
		return getText().toString();
	}

	@Override
	public void setValue(Object object) {
		// A null argument throws NullPointerException; an Integer 5 shows as "5".
		setText(object.toString());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getType() {
		return "text";
	}
}
