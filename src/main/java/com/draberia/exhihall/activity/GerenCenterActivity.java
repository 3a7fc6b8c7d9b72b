/*
 * Shows the personal-centre screen by inflating geren_center_ui, with no other behaviour.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.os.Bundle;

import com.draberia.exhihall.R;

public class GerenCenterActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geren_center_ui);
    
    }
}
