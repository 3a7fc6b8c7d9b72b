/*
 * An activity that adds nothing to its base class's onCreate setup.
 */
package com.altalix.imgmgr.activity;

import android.os.Bundle;

import com.altalix.zzb.ZZBBaseActivity;

public class CosImgListActivity extends ZZBBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
