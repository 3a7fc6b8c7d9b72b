/*
 * Presents a ViewPager of feature-intro pages, chosen by the "KEY_CHOOCE_SHOW_TYPE" extra, and
 * moves on to LoginActivity when a page is tapped or the user keeps dragging on the last page.
 * Only type 0 is handled: it stores the app's version code under "newFuncs" and builds a single
 * page. Any other type yields null, and the activity finishes straight away. The pager adapter
 * serves pages from the shared views array, while the page-change callbacks track scroll state and
 * position for the drag check.
 */
package com.draberia.exhihall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.util.PackageTools;

public class ShowNewFunctionActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    public static final String KEY_NEW_FUNCS_UI = "newFuncs";
    
    public static final String KEY_CHOOCE_SHOW_TYPE = "KEY_CHOOCE_SHOW_TYPE";
    private int mPageChangeStatus;
    private int mPageScrolled;
    private View[] views;
    /**
     * Counts onPageScrolled calls. The drag check runs once every 11 calls, and then the count
     * restarts at 0.
     */
    private int mcontinueTimes = 0;
    private ViewPager mInsuraceViewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.function_fragment_ui);
        init();
    }
    public static final int getVersionCode(Context context) {
        return PackageTools.getVersonCode(context);
    }
    
    private void init() {
        mInsuraceViewPager = (ViewPager) this.findViewById(R.id.vp_insurace_viewPager);
        mInsuraceViewPager.setOnPageChangeListener(this);
        // When the extra is absent, the type defaults to 0, the only type handled.
        int type = this.getIntent().getIntExtra(KEY_CHOOCE_SHOW_TYPE, 0);
        views = chooseInitView(type);
        if (views == null) {
            this.finish();
        } else {
            FunctionPagerAdapter adapter = new FunctionPagerAdapter();
            mInsuraceViewPager.setAdapter(adapter);
        }
    }
    private View[] chooseInitView(int type) {
        switch (type) {
            case 0:
                // The version is recorded when the page is built, not when it is left, so the
                // intro counts as shown even if the user exits without tapping.
                this.hasShow(KEY_NEW_FUNCS_UI, getVersionCode(this));
               return initNewFuncsView();
        }
        return null;
    }
    
    private View[] initNewFuncsView() {
        View[] views = new View[1];
        views[0] = getLayoutInflater().inflate(R.layout.new_function_image1, null);
        // Tapping the page leads to login through onClick.
        views[0].setOnClickListener(this);
        return views;
    }
    
    
    private void hasShow(String key, int versionCode) {
        SharedPreferences sp = this.getAEPSharedPreferences();
        sp.edit().putInt(key, versionCode).commit();
    }
  
    public class FunctionPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Positions outside the views array are ignored.
            if (position >= 0 && position < views.length) {
                ((ViewPager) container).removeView(views[position]);
            }
        }
    
        @Override
        public void finishUpdate(View containe) {
    
        }
    
        @Override
        public int getCount() {
            return views.length;
        }
    
        @Override
        public Object instantiateItem(View container, int position) {
            if (position >= 0 && position < views.length) {
                ((ViewPager) container).addView(views[position]);
                return views[position];
            }
            // Returns null for an out-of-range position, and isViewFromObject then matches no
            // view.
            return null;
        }
    
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
    
        }
    
        @Override
        public Parcelable saveState() {
            return null;
        }
    
        @Override
        public void startUpdate(View container) {
    
        }
    }

    @Override
    public void onPageScrollStateChanged(int s) {
        mPageChangeStatus = s;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPageScrolled = position;
        mcontinueTimes++;
        // On the 11th call the counter resets. If the user is still dragging on the last page
        // (index 0 when there is one page), login opens; otherwise the next check comes 11 calls
        // later.
        if (mcontinueTimes > 10) {
            mcontinueTimes = 0;
            if (mPageChangeStatus == ViewPager.SCROLL_STATE_DRAGGING && mPageScrolled == views.length - 1) {
                this.startLogin();
            }
        }
    }
   
    @Override
    public void onPageSelected(int position) {
        
    }

    @Override
    public void onClick(View p1) {
        this.startLogin();
    }
    
    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish closes this screen once login has been started, so the intro is not left open
        // beneath it.
        finish();
    }
}
