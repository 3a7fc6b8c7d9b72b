/*
 * Stand-in for the SlidingMenu library's SlidingMenu. Plain: a FrameLayout that shows the content
 * view, with the menu view laid over it while toggled open. No sliding, shadow or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View mMenu;
    private int mBehindWidth = LayoutParams.MATCH_PARENT;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * Ignored here. The library uses it to set how much of the content stays in view beside the
     * open menu.
     */
    public void setBehindOffset(int offset) {
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
    }

    public void setContent(View content) {
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mMenu = menu;
        mMenu.setVisibility(View.GONE);
        addView(mMenu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
