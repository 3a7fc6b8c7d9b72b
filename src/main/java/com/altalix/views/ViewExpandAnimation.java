/*
 * Slides a view in or out of a LinearLayout by animating its bottomMargin between 0 and minus its
 * layout height. The constructor picks the direction from whether the view is shown: a shown view
 * collapses from 0 to -height, and a hidden one expands from -height to 0. The listener makes the
 * view visible when the animation starts. The last frame sets the end margin and hides the view
 * after a collapse.
 */
package com.altalix.views;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ViewExpandAnimation extends Animation{
    private String tag = "ViewExpandAnimation";
    private View mAnimationView = null;
    private LinearLayout.LayoutParams mViewLayoutParams = null;
    private int mStart = 0;
    private int mEnd = 0;
    private int height = 0;
    public ViewExpandAnimation(View v) {
        animationSettings(v,500);
    }

    public ViewExpandAnimation(View v, int durationMillis) {
        animationSettings(v,durationMillis);
    }

    private void animationSettings(View v, int durationMillis) {
        v.clearAnimation();

        setDuration(durationMillis);
        mAnimationView = v;
        // The cast requires the view's parent to be a LinearLayout, or a ClassCastException is
        // thrown here.
        mViewLayoutParams = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        height = mViewLayoutParams.height;

        if(v.isShown()){
            mStart = 0;
            mEnd = -height;

        } else {
            mStart = -height;
            mEnd = 0;

        }
        setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
                Log.w(tag,"@@onAnimationStart");
                mAnimationView.setVisibility(View.VISIBLE);

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                Log.w(tag,"@@onAnimationEnd");
            }
        });
        Log.w("ViewExpand","@@start end:"+mStart+":"+mEnd+":"+v.getHeight()+":"+height);
    }
    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Intermediate frames interpolate linearly. With height 200 collapsing at interpolatedTime
        // 0.25, the margin is 0 + (int)(-200 * 0.25) = -50.
        if (interpolatedTime < 1.0f) {

            mViewLayoutParams.bottomMargin = mStart
                    + (int) ((mEnd - mStart) * interpolatedTime);
            mAnimationView.requestLayout();
        } else {
            mViewLayoutParams.bottomMargin = mEnd;
            mAnimationView.requestLayout();
            // mEnd is non-zero only for a collapse with non-zero height, so only then is the view
            // removed from layout with GONE.
            if (mEnd != 0) {
                mAnimationView.setVisibility(View.GONE);
            }
        }
    }

}
