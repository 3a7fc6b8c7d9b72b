/*
 * Shows the image manager screen by inflating image_manager_ui, with no other behaviour.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.os.Bundle;

import com.draberia.exhihall.R;

public class ImageManagerActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_manager_ui);
	}
}
