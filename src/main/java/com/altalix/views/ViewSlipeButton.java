/*
 * Implements a two-position slide switch from an inflated layout. A slider view sits at leftMargin
 * 0 (LEFT_OFF) or at leftMargin width (RIGHT_ON) over a background whose drawable follows the
 * state. A tap moving under 10 pixels toggles the switch. A drag moves the slider through move,
 * which can commit a new state mid-drag, and on release the slider snaps to the current tab.
 * setCurrentDrayTab records currentTab and notifies both listeners only when the state changes.
 * onFinishInflate must run before any move or snap, since it binds the slider and reads width.
 */
package com.altalix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.zzb.R;

/**
 * 滑动按钮
 *
 */
public class ViewSlipeButton extends FrameLayout {
	
	/**
	 * LEFT_OFF places the slider at leftMargin 0 and RIGHT_ON at leftMargin width.
	 */
	public final static int LEFT_OFF = 1;
	public final static int RIGHT_ON = 2;
	private TextView mLeftView;
	private TextView mRightView;
	private int currentTab = -1;//-1:default 1:left 2:right
	private boolean toRight = false;
	OnSlipeStateChangedListener mOnSlipeStateChangedListener;
	private TextView between;
	private View.OnClickListener leftViewOnClickListener,rightViewOnClickListener;
	private View mBetweenLayout;
	private View slipe_backgroud;

	public ViewSlipeButton(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_slipe_button, this);
		initWidget(null);
		// Built in code, so no inflater calls onFinishInflate to measure the slider.
		onFinishInflate();

	}

	/**
	 * This constructor does not call onFinishInflate itself; the slider and width are set when the
	 * enclosing inflater calls it after construction.
	 */
	public ViewSlipeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_slipe_button, this);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_SlipeButton);
		initWidget(array);

	}

	/**
	 * A null label is ignored and the current text kept, as is the case for setRightView.
	 */
	public void setLeftView(String left){
		if(left != null)
			mLeftView.setText(left);
	}

	public void setRightView(String right){
		if(right != null)
			mRightView.setText(right);
	}
	/**
	 * Receives the new tab value, called only when the tab actually changes.
	 */
	public interface IResult{
		void onResult(int currentTab);
	}
	IResult mresult;
	public void setOnSlipeListener(IResult result){
		mresult = result;
	}

	public void setOnSlipeStateChangedListener(OnSlipeStateChangedListener l){
		mOnSlipeStateChangedListener = l;
	}

	private void initWidget(TypedArray array){
		mLeftView = (TextView)findViewById(R.id.leftname);
		mRightView = (TextView)findViewById(R.id.rightname);
		mBetweenLayout = findViewById(R.id.between_layout);
		slipe_backgroud = findViewById(R.id.slipe_backgroud_layout);
		if(array != null) {
			String left = array.getString(R.styleable.Ins_Form_SlipeButton_leftname);
			String right = array.getString(R.styleable.Ins_Form_SlipeButton_rightname);
			if (left != null) {
				mLeftView.setText(left);
			}
			if (right != null) {
				mRightView.setText(right);
			}
			array.recycle();
		}
	}

	/**
	 * Passes false, so the margin is not set up front and the slider animates from its last
	 * measured position.
	 */
	public void setCurrentDrayTab(int currentTab){
		setCurrentDrayTab(currentTab,false);
	}
	

	/**
	 * Travel distance of the slider, equal to the slider's layout width read in onFinishInflate.
	 */
	private int width;
	int x;
	int y;
	int offx;
	int action;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Returning false leaves the event unconsumed, so a disabled switch neither toggles nor
		// drags.
		if (!isEnabled()) {
			return false;
		}
		action = event.getActionMasked();
		Log.w("View", "@@on touch:"+x);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.w("View","@@action down!");
				x = (int)event.getX();
				break;
			case MotionEvent.ACTION_UP:
				Log.w("View","@@action up!"+scape);
				// offx is the horizontal distance between the up point and the down point. For a
				// down at 40 and an up at 46, offx is 6, which is under 10 and so counts as a tap
				// that toggles.
				offx = (int) (event.getX() - x);
				if (Math.abs(offx) < 10) {
					// 点击则切换
					if (!isON()) {
						setCurrentDrayTab(RIGHT_ON);
					} else {
						setCurrentDrayTab(LEFT_OFF);
					}
				}else{
					// After a drag, move may already have changed currentTab; re-applying it snaps
					// the slider to exactly 0 or width.
					setCurrentDrayTab(currentTab);
					x = 0;
					scape = 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scape = (int) (event.getX()-x);
				// Keeps an enclosing scrolling parent from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				Log.w("View","@@action move!"+scape);
				move(scape);
				break;
			case MotionEvent.ACTION_OUTSIDE:
				Log.w("View", "@@touch outside");
				setCurrentDrayTab(currentTab);
				x = 0;
				scape = 0;
			default:
				break;
		}
		
		// Consuming every event, including ACTION_DOWN, is what lets this view receive the MOVE
		// and UP events of the gesture.
		return true;
	}
	
	/**
	 * Plays a 100 ms translation on the slider and sets its final leftMargin at once, so the
	 * layout jumps to the target while the animation runs.
	 */
	private void animationStart(int fromXdelta, int leftMargin){
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, fromXdelta/width, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mTranslateAnimation.setStartOffset(0);
		mTranslateAnimation.setDuration(100);
		mTranslateAnimation.setFillBefore(false);
		between.startAnimation(mTranslateAnimation);
		setLayoutParams(leftMargin);
	}
	
	private int betweenLeft;
	private int betweenRight;
	private boolean right;
	private int widgetWidth;
	int scape = 0;
	/**
	 * dx1 is the drag distance from the down point. With width 100, a dx1 of 150 pins the margin
	 * at 100. A dx1 of 40 gives a margin of 40, unless the slider already sits at 100. A dx1 of
	 * -30 gives 70 when the slider started right, or is clamped to 0 when it started left.
	 */
	private void move(int dx1){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		betweenLeft = between.getLeft();
		betweenRight = between.getRight();

		Log.w("ViewSlipe","@@ width left right:"+dx1+"-"+width+"-"+betweenLeft+"-"+betweenRight);
		if(width <= dx1){
			toRight = true;
			lp.leftMargin = width;
		}else if(dx1 <= 0){
			toRight = false;
			// Between one third and two thirds of width, right keeps its previous value, so a
			// slider in the middle keeps its last side.
			if(betweenLeft >= width*2/3) {
				right = true;
			}else if(betweenLeft <= width/3) {
				right = false;
			}
			if (right) {
				lp.leftMargin = width + dx1;
				if (lp.leftMargin <= 0)
					lp.leftMargin = 0;
			} else {
				lp.leftMargin = dx1;
				if (lp.leftMargin <= 0)
					lp.leftMargin = 0;
			}
		}else if(dx1 > 0 && width > dx1)
		{
			toRight = true;
			lp.leftMargin = dx1;
			if(betweenLeft == width){
				lp.leftMargin = width;
			}
		}

		between.setLayoutParams(lp);
		Log.d("ViewSipe","@@after get left:"+lp.leftMargin);
		// Commits mid-drag. Moving right with a margin of at least a third of widgetWidth gives
		// RIGHT_ON. Otherwise, a margin of at most two thirds gives LEFT_OFF. For example, with
		// widgetWidth 90 and a rightward margin of 30, the state switches on.
		if(toRight && widgetWidth/3 <= lp.leftMargin) {
			setCurrentDrayTab(RIGHT_ON, false);
		}else if(!toRight && widgetWidth*2/3 >= lp.leftMargin) {
			setCurrentDrayTab(LEFT_OFF,false);
		}
	}
	/**
	 * betweenLeft is the slider position captured by the last move and stays 0 if no drag has
	 * happened. RIGHT_ON with betweenLeft 0 and width 100 therefore animates from 0 and sets the
	 * margin to 100. When bool is true, the margin is set first, before that check.
	 */
	public void setCurrentDrayTab(int currentTab,boolean bool){
		Log.w("View","@@setCurrentDrayTab:"+this.currentTab +"-"+currentTab);
		if(currentTab == LEFT_OFF) {
			slipe_backgroud.setBackgroundResource(R.drawable.slipe_button_off);
			if(bool)
				setLayoutParams(0);
			if(betweenLeft != 0){
				animationStart(-betweenLeft,0);
			}else{
				setLayoutParams(0);
			}
		}
		else if(currentTab == RIGHT_ON) {
			slipe_backgroud.setBackgroundResource(R.drawable.slipe_button_open);
			if(bool)
				setLayoutParams(width);
			if(betweenLeft != width){
				animationStart(betweenLeft,width);
			}else{
				setLayoutParams(width);
			}
		}

		// Repeating the current tab only repositions the slider; neither listener is called.
		if(this.currentTab != currentTab){
			this.currentTab = currentTab;
			if(mresult != null){
				mresult.onResult(this.currentTab);
			}
			if (mOnSlipeStateChangedListener != null){
				String text = "";
				// The reported value is the opposite label: LEFT_OFF reports the right view's text,
				// matching getSelValue.
				if(currentTab == LEFT_OFF){
					text = mRightView.getText().toString();
				}else{
					text = mLeftView.getText().toString();
				}
				mOnSlipeStateChangedListener.OnSlipeStateChanged(this, text);
			}
		}
		
	}

	@Override
	protected void onFinishInflate() {
		between = (TextView)findViewById(R.id.between);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		widgetWidth = lp.width;
		width = (int) (widgetWidth / 1.0);
		Log.w("View","@@widgetWidth:"+widgetWidth+"-"+width+"-"+lp.topMargin);
	}
	
	private void setLayoutParams(int left){
		// Looks the slider up again rather than relying on the field, so a margin can be set even
		// if onFinishInflate has not run.
		between = (TextView)findViewById(R.id.between);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		lp.leftMargin = left;
		between.setLayoutParams(lp);
	}

	/**
	 * A null listener is ignored, leaving any earlier one on the label, as is the case for
	 * setrightViewClickListener.
	 */
	public void setleftViewClickListener(View.OnClickListener leftlistener){
		if(leftlistener!=null){
			leftViewOnClickListener = leftlistener;
			mLeftView.setOnClickListener(leftViewOnClickListener);
		}
	}

	public void setrightViewClickListener(View.OnClickListener rightlistener){
		if(rightlistener != null){
			rightViewOnClickListener = rightlistener;
			mRightView.setOnClickListener(rightViewOnClickListener);
		}
	}

	public int getCurrentTab(){
		return currentTab;
	}

	/**
	 * Returns an empty string while currentTab is still -1, before any state is set.
	 */
	public String getSelValue(){
		if( currentTab == LEFT_OFF)
			return mRightView.getText().toString();
		else if(currentTab == RIGHT_ON)
			return mLeftView.getText().toString();
		return "";
	}

	/**
	 * The right label is tested first, so if both labels are equal the value selects LEFT_OFF. A
	 * value matching neither label changes nothing.
	 */
	public void setSelValue(String value){
		if(value != null){
			if(value.equals(mRightView.getText().toString())){
				setCurrentDrayTab(LEFT_OFF);
			}else if(value.equals(mLeftView.getText().toString())){
				setCurrentDrayTab(RIGHT_ON);
			}
		}

	}

	/**
	 * The initial state of -1 counts as off.
	 */
	public boolean isON(){
		if(currentTab == RIGHT_ON)
			return true;
		else if(currentTab == LEFT_OFF)
			return false;
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled button ignores touches (onTouchEvent reads the stored state).
		super.setEnabled(enabled);
		// Clickability and touch focus follow the enabled flag.
		setClickable(enabled);
		setFocusableInTouchMode(enabled);
	}

	public interface OnSlipeStateChangedListener{
		void OnSlipeStateChanged(ViewSlipeButton view,String value);
	}

}
