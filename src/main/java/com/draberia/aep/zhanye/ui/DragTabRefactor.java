/*
 * A two-state slide switch whose middle TextView, the control point, is dragged sideways inside a
 * LinearLayout between left margin 0 and a maximum equal to its declared width. Each MOVE offset
 * from the down point goes to move, which sets the control point's leftMargin and selects tab 1 or
 * 2 from its previous left edge. Each UP snaps the control point to the end of the selected tab
 * with a short animation and reports the tab. setCurrentDrayTab shows one side label, sets the
 * background drawable and notifies the hosting Context, which must implement CallDragTab. The tab
 * starts at 1, and child views and widths exist only after onFinishInflate.
 */
package com.draberia.aep.zhanye.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.aep.zhanye.R;

public class DragTabRefactor extends FrameLayout {
    /** 左文本 */
    private TextView mLeftView;
    /** 右文本 */
    private TextView mRightView;
    /** 中间文本 */
    private TextView between;
    /** 控制点可移动的最大距离 */
    private int width;
    /** 控制点的宽度 */
    private int widgetWidth;
    /** 当前的tab,默认 1 */
    private int mCurrentTab = 1;
    /** 按下时的X轴 */
    private int mStartPosition;
    /** 中间文字的左边距 */
    private int betweenLeft;
    /** 界面动态滑动是判断是向右边移动还是向左移动 */
    private boolean right;
    /** 拓展的接口 */
    private CallDragTab mCallDragTab;

    /** 左文本的点击事件 */
    private OnClickListener leftViewOnClickListener;

    /** 右文本的点击事件 */
    private OnClickListener rightViewOnClickListener;

    /**
     * Background view found by id slipe_backgroud, whose drawable reflects the open or off state.
     */
    private View mControlButton;

    public DragTabRefactor(Context context) {
        super(context);
        // The cast throws ClassCastException unless the hosting Context implements CallDragTab,
        // and the two-argument constructor has the same requirement.
        mCallDragTab = (CallDragTab)context;
    }

    public DragTabRefactor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCallDragTab = (CallDragTab)context;
    }

    /**
     * 设置左边文本
     * 
     * @param redId
     */
    public void setleftViewText(int redId) {
        // Only positive resource ids are applied, and zero or negative keeps the current text.
        if (redId > 0) {
            mLeftView.setText(redId);
        }
    }

    /**
     * 设置左文本
     * 
     * @param text
     */
    public void setleftViewText(String text) {
        // Null or empty text keeps the current label, and the same rule applies to the other
        // String setters.
        if (text != null && text.length() != 0) {
            mLeftView.setText(text);
        }
    }

    /**
     * 设置右文本
     * 
     * @param redId
     */
    public void setrightViewText(int redId) {
        if (redId > 0) {
            mRightView.setText(redId);
        }

    }

    /**
     * 设置右文本
     * 
     * @param text
     */
    public void setrightViewText(String text) {
        if (text != null && text.length() != 0) {
            mRightView.setText(text);
        }
    }

    /**
     * 设置中间控制点的文字
     * 
     * @param redId
     */
    public void setBetweenText(int redId) {
        if (redId > 0) {
            between.setText(redId);
        }
    }

    /**
     * 设置中间控制点的文字
     * 
     * @param text
     */
    public void setBetweenText(String text) {
        if (text != null && text.length() != 0) {
            between.setText(text);
        }
    }

    /**
     * 控制控制点拖动 1.当拖动的距离大于宽度的时候，距离为宽度 2.当距离大于0，而且小于宽度时候控制点距离为拖动的距离
     * 
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int moveX = (int)event.getX();
        // On MOVE this is the distance from the down point, e.g. down at x=40 and now at x=100
        // gives 60; on DOWN it is computed from the old start and then ignored.
        int scape = moveX - mStartPosition;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartPosition = (int)event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Every release snaps the control point to the end of whichever tab the drag
                // selected and calls getData again, even if the tab is unchanged.
                if (mCurrentTab == 1) {
                    if (betweenLeft != 0) {
                        animationStart(-betweenLeft, 0);
                    }
                    mCallDragTab.getData(this, 1);
                }
                else if (mCurrentTab == 2) {
                    if (betweenLeft != width) {
                        animationStart(betweenLeft, width);
                    }
                    mCallDragTab.getData(this, 2);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                move(scape);
                break;

        }
        // Returning true for every action keeps the rest of the gesture, MOVE and UP, coming to
        // this view.
        return true;
    }

    /**
     * 设置动画按钮效果
     * 
     * @param left
     * @param leftMargin
     *            动画后控制点的左边距
     */
    private void animationStart(int left, int leftMargin) {
        // The end X delta is left / width computed on ints before becoming a float: with width
        // 120, left 60 gives 0 and left 120 gives 1. A zero width makes this division throw.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, left / width, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        trans.setStartOffset(0);
        trans.setDuration(100);
        trans.setFillBefore(false);
        between.startAnimation(trans);
        // The margin moves the real position immediately, and the 100 ms translation only changes
        // how it is drawn.
        setLayoutParams(leftMargin);
    }

    /**
     * 移动动作的时候计算移动距离
     * 
     * @param scape
     */
    private void move(int scape) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)between.getLayoutParams();
        // getLeft reflects the last layout pass, so the tab test at the end uses the position
        // before this event's margin is set.
        betweenLeft = between.getLeft();
        if (width <= scape) {
            lp.leftMargin = width;
        }
        else if (scape <= 0) {
            // Dragging left latches the direction only at an end: from the right end the margin is
            // width + scape, e.g. 120 + (-50) = 70, clamped at 0; from the left end it is always
            // clamped to 0.
            if (betweenLeft == width) {
                right = true;
            }
            else if (betweenLeft == 0) {
                right = false;
            }
            if (right) {

                lp.leftMargin = width + scape;
                if (lp.leftMargin <= 0) {
                    lp.leftMargin = 0;
                }
            }
            else {

                lp.leftMargin = scape;
                if (lp.leftMargin <= 0) {
                    lp.leftMargin = 0;
                }

            }

        }
        else if (scape > 0 && width > scape) {

            // A rightward drag smaller than width sets the margin to the offset, but a control
            // point already at the right end stays at width.
            lp.leftMargin = scape;
            if (betweenLeft == width) {
                lp.leftMargin = width;
            }
        }
        // Threshold is widgetWidth / 3, e.g. 40 for 120: a previous left edge of 40 or more
        // selects tab 2 and less selects tab 1, since the second test is true whenever the first
        // is false.
        if (widgetWidth / 3 <= betweenLeft) {
            setCurrentDrayTab(2);
        }
        else if (widgetWidth / 3 >= betweenLeft) {
            setCurrentDrayTab(1);
        }
        // When the tab changed above, animationStart already stored 0 or width in this same
        // LayoutParams object, so the snapped margin is what gets applied here.
        between.setLayoutParams(lp);
    }

    public interface CallDragTab {
        /**
         * tab切换时的回调
         * 
         * @param view
         * @param status
         *            当前的tab：1或2
         */
        void getData(View view, int status);
    }

    /**
     * 设置当前的Tab
     * 
     * @param curTab
     *            1,2
     */
    public void setCurrentDrayTab(int curTab) {
        // Leaves the layout params alone; only the snap animation moves the control point.
        setCurrentDrayTab(curTab, false);
    }

    /**
     * 设置当前的Tab
     * 
     * @param curTab
     *            1,2
     * @param isSetLayoutParams
     *            true if set between layout
     */
    public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
        // Because mCurrentTab starts at 1, calling with 1 before any change does nothing, so the
        // initial label visibility and background come from the layout. Values other than 1 or 2
        // are stored without other effect.
        if (mCurrentTab != curTab) {
            mCurrentTab = curTab;
            if (mCurrentTab == 1) {
                // Tab 1 shows the left label with the open drawable; tab 2 shows the right label
                // with the off drawable.
                mLeftView.setVisibility(View.VISIBLE);
                mRightView.setVisibility(View.INVISIBLE);
                mControlButton.setBackgroundResource(R.drawable.open);
                if (isSetLayoutParams) {
                    setLayoutParams(0);
                }
                // betweenLeft is refreshed only in move, so a programmatic switch compares against
                // the last dragged position, and the callback fires only on an actual change.
                if (betweenLeft != 0) {
                    animationStart(-betweenLeft, 0);
                }
                if (mCallDragTab != null) {
                    mCallDragTab.getData(this, 1);
                }
            }
            else if (mCurrentTab == 2) {
                mRightView.setVisibility(View.VISIBLE);
                mLeftView.setVisibility(View.INVISIBLE);
                mControlButton.setBackgroundResource(R.drawable.off);
                if (isSetLayoutParams) {
                    setLayoutParams(width);
                }
                if (betweenLeft != width) {
                    animationStart(betweenLeft, width);
                }
                if (mCallDragTab != null) {
                    mCallDragTab.getData(this, 2);
                }
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain these ids, and the control point must sit in a LinearLayout for
        // the LayoutParams casts here and in move.
        mLeftView = (TextView)findViewById(R.id.leftView);
        mRightView = (TextView)findViewById(R.id.rightView);
        between = (TextView)findViewById(R.id.between);
        /* 获取控件 */
        mControlButton = findViewById(R.id.slipe_backgroud);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)between.getLayoutParams();
        // This is the declared layout width rather than a measured one; width equals it, since
        // dividing by 1.0 and truncating returns the same integer.
        widgetWidth = lp.width;
        width = (int)(widgetWidth / 1.0);
    }

    /**
     * 设置控制点的左边距
     * 
     * @param leftMargin
     */
    private void setLayoutParams(int leftMargin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)between.getLayoutParams();
        lp.leftMargin = leftMargin;
        between.setLayoutParams(lp);
    }

    /**
     * 设置点击左文本之后的事件
     * 
     * @param listener
     */
    public void setleftViewClickListener(OnClickListener listener) {
        // A null listener is ignored, keeping any earlier one.
        if (listener != null) {
            this.leftViewOnClickListener = listener;
            mLeftView.setOnClickListener(leftViewOnClickListener);
        }
    }

    /**
     * 设置点击右文本之后的事件
     * 
     * @param listener
     */
    public void setrightViewClickListener(OnClickListener listener) {
        // A null listener is ignored, keeping any earlier one.
        if (listener != null) {
            this.rightViewOnClickListener = listener;
            mRightView.setOnClickListener(rightViewOnClickListener);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * 初始化tab文字
     * 
     * @param value1
     * @param value2
     */
    public void initText(String value1, String value2) {
        // Both values are set as given, with none of the null or empty checks the other setters
        // apply.
        mLeftView.setText(value1);
        mRightView.setText(value2);
    }
}
