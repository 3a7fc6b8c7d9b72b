/*
 * A two-state slide switch. A middle TextView, the control point, is dragged sideways inside a
 * LinearLayout between left margin 0 and a maximum equal to its own declared width, and the end it
 * reaches selects tab 1 or 2. onTouchEvent passes each drag offset to move, which rewrites the
 * control point's leftMargin and picks the tab from its last laid-out left edge. On release the
 * control point snaps to the matching end through animationStart. setCurrentDrayTab swaps which
 * side label is visible, changes the background drawable and reports the tab to the hosting
 * Context, which must implement CallDragTab, and onFinishInflate must run before any setter or
 * touch.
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

public class DragTab extends FrameLayout {
	/** 左文本 */
	private TextView leftView;
	/** 右文本 */
	private TextView rightView;
	/** 中间文本 */
	private TextView between;
	/** 控制点可移动的最大距离 */
	private int width;
	/** 控制点的宽度 */
	private int widgetWidth;
	/** 当前的tab */
	private int currentTab = -1;
	/** 按下时的X轴 */
	private int firstX;
	/** 中间文字的左边距 */
	private int betweenLeft;
	/** 界面动态滑动是判断是向右边移动还是向左移动 */
	private boolean right;
	/** 拓展的接口 */
	private CallDragTab callTab;

	/** 左文本的点击事件 */
	private OnClickListener leftViewOnClickListener;

	/** 右文本的点击事件 */
	private OnClickListener rightViewOnClickListener;

	/**
	 * Background view found by id slipe_backgroud, whose drawable shows the off or open state.
	 */
	private View slipe_backgroud;

	public DragTab(Context context) {
		super(context);
		// The cast throws ClassCastException unless the hosting Context implements CallDragTab,
		// and the same holds in the two-argument constructor.
		callTab = (CallDragTab) context;
	}

	public DragTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		callTab = (CallDragTab) context;
	}

	/**
	 * 设置当前的显示状态
	 * 
	 * @param curTab
	 *            1,2
	 */
	public void setCurrentDrayTab(int curTab) {
		setCurrentDrayTab(curTab, false);
	}

	/**
	 * 设置左边文本
	 * 
	 * @param redId
	 */
	public void setleftViewText(int redId) {
		// Only positive resource ids are applied, and zero or negative leaves the current text;
		// the String setters likewise ignore null or empty text.
		if (redId > 0) {
			leftView.setText(redId);
		}
	}

	/**
	 * 设置左文本
	 * 
	 * @param text
	 */
	public void setleftViewText(String text) {
		if (text != null && text.length() != 0) {
			leftView.setText(text);
		}
	}

	/**
	 * 设置右文本
	 * 
	 * @param redId
	 */
	public void setrightViewText(int redId) {
		if (redId > 0) {
			rightView.setText(redId);
		}

	}

	/**
	 * 设置右文本
	 * 
	 * @param text
	 */
	public void setrightViewText(String text) {
		if (text != null && text.length() != 0) {
			rightView.setText(text);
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
		int moveX = (int) event.getX();
		// On MOVE this is the offset from the down point, e.g. down at x=50 and now at x=110 gives
		// scape 60; on DOWN it is computed before firstX is reset and goes unused.
		int scape = moveX - firstX;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Release snaps the control point to the end matching the tab chosen during the drag,
			// and reports that tab on every release, even when it did not change.
			if (currentTab == 1) {
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
				callTab.getData(this, 1);
			} else if (currentTab == 2) {
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
				callTab.getData(this, 2);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			move(scape);
			break;

		}
		// Returning true for every action keeps this view receiving the MOVE and UP events of the
		// gesture.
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
		// The end delta is left / width in integer arithmetic, turned into a float afterwards:
		// with width 120, left -60 gives 0 and left -120 gives -1. width must not be zero.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, left
						/ width, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		// The real position jumps at once through the margin, while the 100 ms translation only
		// affects drawing.
		setLayoutParams(leftMargin);
	}

	/**
	 * 移动动作的时候计算移动距离
	 * 
	 * @param scape
	 */
	private void move(int scape) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// This is the left edge from the last layout pass, so the tab below is judged from where
		// the control point stood before this event's margin is applied.
		betweenLeft = between.getLeft();
		if (width <= scape) {
			lp.leftMargin = width;
		} else if (scape <= 0) {
			// For a leftward drag the direction flag is latched only at an end. Starting from the
			// right end, the margin is width + scape, so width 120 and scape -30 gives 90;
			// starting from the left end it clamps to 0.
			if (betweenLeft == width) {
				right = true;
			} else if (betweenLeft == 0) {
				right = false;
			}
			if (right) {

				lp.leftMargin = width + scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			} else {

				lp.leftMargin = scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}

			}

		} else if (scape > 0 && width > scape) {

			lp.leftMargin = scape;
			if (betweenLeft == width) {
				lp.leftMargin = width;
			}
		}
		// With widgetWidth 120 the threshold is 40: a left edge of 40 or more selects tab 2 and a
		// smaller one selects tab 1, since the second test holds whenever the first fails.
		if (widgetWidth / 3 <= betweenLeft) {
			setCurrentDrayTab(2);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentDrayTab(1);
		}
		// If the tab changed above, animationStart already wrote 0 or width into this same
		// LayoutParams object, so that snapped margin is applied instead of the drag margin.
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
	 * @param isSetLayoutParams
	 *            true if set between layout
	 */
	public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
		// currentTab starts at -1, so the first call with 1 or 2 always applies, and later calls
		// with the current value do nothing. Values other than 1 or 2 are stored but change
		// nothing else.
		if (this.currentTab != curTab) {
			this.currentTab = curTab;
			// Tab 1 hides the left label, shows the right one and uses the off drawable; tab 2
			// mirrors this with the open drawable.
			if (curTab == 1) {
				leftView.setVisibility(View.INVISIBLE);
				rightView.setVisibility(View.VISIBLE);
				slipe_backgroud.setBackgroundResource(R.drawable.off);
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
				// betweenLeft is refreshed only in move, so outside a drag this compares against
				// the last dragged position.
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
				if (callTab != null) {
					callTab.getData(this, 1);
				}
			} else if (curTab == 2) {
				rightView.setVisibility(View.INVISIBLE);
				leftView.setVisibility(View.VISIBLE);
				slipe_backgroud.setBackgroundResource(R.drawable.open);
				if (isSetLayoutParams) {
					setLayoutParams(width);
				}
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
				if (callTab != null) {
					callTab.getData(this, 2);
				}
			}

		}
	}

	@Override
	protected void onFinishInflate() {
		// The layout must provide children with these ids, and the control point's parent must be
		// a LinearLayout for the casts here and in move to succeed.
		leftView = (TextView) findViewById(R.id.leftView);
		rightView = (TextView) findViewById(R.id.rightView);
		between = (TextView) findViewById(R.id.between);
		/* 获取控件 */
		slipe_backgroud = findViewById(R.id.slipe_backgroud);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// This is the width declared in the layout params, not a measured width; width ends up
		// equal to it, because dividing by 1.0 and truncating gives back the same integer.
		widgetWidth = lp.width;
		width = (int) (widgetWidth / 1.0);
	}

	/**
	 * 设置控制点的左边距
	 * 
	 * @param leftMargin
	 */
	private void setLayoutParams(int leftMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}

	/**
	 * 设置点击左文本之后的事件
	 * 
	 * @param listener
	 */
	public void setleftViewClickListener(OnClickListener listener) {
		// A null listener is ignored and the previously attached one stays.
		if (listener != null) {
			this.leftViewOnClickListener = listener;
			leftView.setOnClickListener(leftViewOnClickListener);
		}
	}

	/**
	 * 设置点击右文本之后的事件
	 * 
	 * @param listener
	 */
	public void setrightViewClickListener(OnClickListener listener) {
		if (listener != null) {
			this.rightViewOnClickListener = listener;
			rightView.setOnClickListener(rightViewOnClickListener);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * 初始化tab文字
	 * 
	 * @param value1
	 * @param value2
	 */
	public void initText(String value1, String value2) {
		// Unlike the other text setters, these values are applied without a null or empty check.
		leftView.setText(value1);
		rightView.setText(value2);
	}
}
