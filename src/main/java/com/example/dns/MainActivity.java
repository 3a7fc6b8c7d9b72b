/*
 * Hosts two tabs that start QueryTestActivity and CostTestActivity as their content, with the
 * query tab selected first. The tab labels come from string resources, and the options menu is
 * inflated from a menu resource.
 */
package com.example.dns;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;

import com.draberia.zzb.R;

public class MainActivity extends TabActivity {

    private TabHost tabHost;
    /**
     * Tags that identify each tab inside the TabHost.
     */
    private final String TAG_QUERY_TEST = "QUERYTEST";
    private final String TAG_COST_TEST = "COSTTEST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Activity Title
        setContentView(R.layout.activity_bwpager_activity);
        tabHost = getTabHost();
        // The content is an Intent, so TabActivity runs that activity inside the tab.
        tabHost.addTab(tabHost.newTabSpec(TAG_QUERY_TEST).setIndicator(getString(R.string.dns_test)).setContent(new Intent(this,QueryTestActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAG_COST_TEST).setIndicator(getString(R.string.cost_compare)).setContent(new Intent(this,CostTestActivity.class)));
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.draberia.exhihall.R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
