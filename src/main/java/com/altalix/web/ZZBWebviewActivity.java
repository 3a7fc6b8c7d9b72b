/*
 * Hosts a Cordova web view in a screen with an optional header and bottom bar, and animates
 * between pages: when a later page starts loading, a snapshot of the current page slides out while
 * a loading view slides in, and when it finishes the page fades in. Page events reach onMessage,
 * which drives showAnimation. showAnimation records the phase in status, and the shared
 * animationListener reads status when each animation ends to settle which views are visible.
 * errorStatus is set by a load error and cleared by a tap on the loading view; while set, it turns
 * that final state into a reload prompt. Header button taps and results from started activities
 * are passed on to the page's JavaScript.
 */
package com.altalix.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.altalix.utils.PopupMenuUtils;
import com.draberia.zzb.R;

import java.net.URLDecoder;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.LOG;

/**
 * 通过继承WebviewBaseActivity，可以拓展一些自定义的js接口
 */
@SuppressLint("SetJavaScriptEnabled")
public class ZZBWebviewActivity extends WebviewBaseActivity {
    public static final String TAG ="ZZBWebviewActivity";
    /**
     * Keys of the properties read in onCreate through mCordovaWebView.getProperty; the title value
     * is URL-decoded as UTF-8 before it is shown.
     */
    public static final String EXTRA_TITLE_STRING = "title";
    public static final String EXTRA_BOTTOM_TITLE_STRING = "bottom";

    public static final String EXTRA_INIT_URL = "url";
    public static final String EXTRA_SHOW_TITLE = "showTitle";
    protected TextView tv_reload;
    /**
     * rl_loading_view and mLoadingView are both found by R.id.rl_loading_view, so they refer to
     * the same view, and the last visibility set on either one wins.
     */
    protected View rl_loading_view;
    protected ImageView mImageView;
    protected View mLoadingView;
    protected ProgressBar mProgressBar;
    /**
     * While true, a page start skips the slide animation, the page does not fade in on finish, and
     * the finished state becomes a reload prompt.
     */
    public boolean isErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(boolean errorStatus) {
        this.errorStatus = errorStatus;
    }

    /**
     * Phases passed to showAnimation and kept in status; only LOADING and END start animations,
     * and status stays -1 until the first call.
     */
    public static final int LOADING = 0;
    public static final int START = 1;
    public static final int END = 2;
    private int status = -1;
    private boolean errorStatus = false;
    /**
     * Created while the activity is constructed, which happens on the main thread, so runnables
     * posted from onMessage run there.
     */
    Handler mHandler = new Handler();

    /**
     * True until the first counted page start; the first load is already covered by the loading
     * view shown in initViews, so it gets no slide. onStop sets it back to true.
     */
    private boolean isFirst = true;

    /**
     * 实例化方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_activity);
        // initViews assigns mCordovaWebView, so it must run before the getProperty calls below.
        initViews();

        init();


        // 读取标题
        String showTitle = mCordovaWebView.getProperty(EXTRA_TITLE_STRING,
                null);
        // A failed decode is caught and printed; the header keeps the visibility already set and
        // the title stays unset.
        try {
            if (!TextUtils.isEmpty(showTitle)) {
                findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
                setTitle(URLDecoder.decode(showTitle,"utf-8"));//支持中文
            } else {
                findViewById(R.id.ll_header).setVisibility(View.GONE);//隐藏顶部标题
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 动态设置底部菜单
        String bottomtitle = mCordovaWebView.getProperty(EXTRA_BOTTOM_TITLE_STRING, null);
        // A null or empty value leaves the bottom bar untouched.
        setBottom(bottomtitle);

        // With no url property, the literal "Not Found" is what gets loaded.
        String initUrl = mCordovaWebView
                .getProperty(EXTRA_INIT_URL, "Not Found");


        loadUrl(initUrl);
    }

    /**
     * Puts the screen in its loading state before the first page: snapshot image, progress bar and
     * loading view shown, reload text and web view hidden. The web view appears only when an END
     * animation ends without an error.
     */
    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.imageView);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loadding);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        rl_loading_view = findViewById(R.id.rl_loading_view);
        setErrorStatus(false);
        mImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        rl_loading_view.setVisibility(View.VISIBLE);
        tv_reload.setVisibility(View.GONE);
        mCordovaWebView = (CordovaWebView) findViewById(R.id.cwv_webview);

        // captureWebView reads this drawing cache for the snapshot shown during a page change.
        mCordovaWebView.setDrawingCacheEnabled(true); // 启用cache

        WebSettings ws = mCordovaWebView.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes for the application cache.
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        // 支持缩放
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);


        ws.setDomStorageEnabled(true);
        // getDir returns a private app directory, created if absent; its path holds the WebView
        // databases.
        String dir = this.getDir("databases", MODE_PRIVATE).getPath();
        ws.setDatabasePath(dir);

        // While an animation runs, the back key is not consumed (false is returned), so it passes
        // on to other handlers. Otherwise both the down and the up event are consumed, but only
        // the down event acts: it raises a "keyEvent"/"backButton" event to the page when
        // isListenerBackPress is set, else it runs onBackPressed.
        mCordovaWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isProcessed = false;
                Log.w(TAG, "@@onKey 00:" + keyCode + "-" + (event.getAction() == KeyEvent.ACTION_DOWN) + "-" + isAnimation);
                if (keyCode == KeyEvent.KEYCODE_BACK && !isAnimation) {
                    Log.w(TAG, "@@onKey 11:" + keyCode + "-" + isListenerBackPress);
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (isListenerBackPress) {
                            triggerEvent("keyEvent", "backButton");
                        } else {
                            onBackPressed();
                        }
                    }
                    isProcessed = true;
                }
                return isProcessed;
            }
        });//拦截返回事件

        mCordovaWebView.setVisibility(View.GONE);
        mLoadingView = findViewById(R.id.rl_loading_view);
        // 绑定header的back按钮点击事件
        View btn_back = findViewById(R.id.img_btn_header_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (isAnimation) {
                        return;
                    }
                    onBackPressed();
                }
            });
        }

        //  顶部菜单设置
        View btn_header_topmenu = findViewById(R.id.img_btn_header_topmenu);
        if (btn_header_topmenu != null) {
            PopupMenuUtils.setupRightPopMenu(btn_header_topmenu, this);
        }
    }

    /**
     * 获取顶部菜单按钮
     *
     * @return
     */
    private View getHeaderTopMenu() {
        View btn_header_topmenu = findViewById(R.id.img_btn_header_topmenu);
        if (btn_header_topmenu == null) {
            return null;
        }
        return btn_header_topmenu;
    }

    /**
     * 获取顶部返回按钮
     *
     * @return
     */
    private View getHeaderTopBack() {
        View btn_header_topback = findViewById(R.id.img_btn_header_back);
        if (btn_header_topback == null) {
            return null;
        }
        return btn_header_topback;
    }

    /**
     * Each non-empty title appends a new view from PopupMenuUtils to ll_bottom without removing
     * earlier ones, so two calls leave two views; null or empty does nothing.
     */
    protected void setBottom(String title){
        if(title != null && title.length() > 0){
            View view = PopupMenuUtils.getBottomView(this,title);
            ViewGroup ll_bottom = (ViewGroup)findViewById(R.id.ll_bottom);
            ll_bottom.setVisibility(View.VISIBLE);
            ll_bottom.addView(view);
        }
    }

    /**
     * Double-tap state for the title: cout counts downs inside the current window, start is when
     * the window opened, and end is the last up time. All three are reset after a cache clear or a
     * slow tap.
     */
    long start = 0L;
    long end = 0L;
    int cout = 0;
    /**
     * True from the start to the end of any animation that uses animationListener; the back key
     * and the header back tap check it.
     */
    boolean isAnimation = false;
    /**
     * 设置header title
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {

        // Each call installs a fresh touch listener on the title, replacing the previous one, then
        // sets the text when title is non-null.
        TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        /**
         * 标题1秒内连续点击两次，清理缓存
         */

        tv_header_title.setClickable(true);
        tv_header_title.setOnTouchListener( new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // A down more than 1000 ms after the window opened starts a new window, so only
                // the latest burst of taps counts.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    if(cout == 0) {
                        start = System.currentTimeMillis();
                        end = 0L;
                    } else {
                        if(System.currentTimeMillis() - start >=1000) {
                            cout = 0;
                            start = System.currentTimeMillis();
                            end = 0L;
                        }
                    }
                    cout++;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    end = System.currentTimeMillis();

                    Log.w(TAG, "@@##onTouch up:"+cout+" - " + (end - start));
                    // Example: a down at 0 ms (cout 1), an up at 100 (only one tap), a down at 400
                    // (cout 2), then an up at 500. Since 500 - 0 < 1000 and cout is 2, the cache
                    // is cleared and the page reloads. An up 1000 ms or more after the window
                    // opened resets the count instead.
                    if(end - start < 1000) {
                        if(cout >= 2) {
                            mCordovaWebView.clearCache(true);
                            Toast.makeText(ZZBWebviewActivity.this, "清除WebView缓存", Toast.LENGTH_SHORT).show();
                            mCordovaWebView.reload();
                            cout = 0;
                            start = 0L;
                            end = 0L;
                        }
                    } else {
                        cout = 0;
                        start = 0L;
                        end = 0L;
                    }


                }

                // Returning false leaves the event unconsumed, so other handling of the touch
                // still runs.
                return false;
            }
        });

        Log.w(TAG, "@@##setTitle:" + title);
        if (tv_header_title != null && title != null)
            tv_header_title.setText(title);
    }

    /**
     * Freezes the current page into mImageView so it can be animated while the web view is hidden.
     * The web view's drawing cache is used when available; otherwise the whole window is drawn
     * into a new ARGB_4444 bitmap of the window's size. Nothing happens if the window has no size
     * yet.
     */
    private void captureWebView() {
        Bitmap bmp = mCordovaWebView.getDrawingCache();
        if (bmp == null || bmp.isRecycled()) {
            View cv = getWindow().getDecorView();
            if (cv == null || cv.getWidth() <= 0 || cv.getHeight() <= 0)
                return;
            bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bmp);
            cv.draw(c);
        }
        bmp = Bitmap.createBitmap(bmp);
        mImageView.setImageBitmap(bmp);
        mCordovaWebView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
    }

    /**
     * All six animations are loaded on every call and share animationListener, which reads status
     * when each one ends, so status is set first. For LOADING, isBack picks the right-hand slide
     * pair instead of the left one; START does nothing; END fades the page in unless in error, and
     * fades the loading view out.
     */
    private void showAnimation(int mstatus, boolean isBack) {
        status = mstatus;
        Animation outAnimation = AnimationUtils.loadAnimation(this,
                R.anim.web_slide_left_out);
        Animation rightOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.web_slide_right_out);
        Animation inAnimation = AnimationUtils.loadAnimation(this,
                R.anim.web_slide_left_in);
        Animation rightInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.web_slide_right_in);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeInAnimation.setAnimationListener(animationListener);
        fadeOutAnimation.setAnimationListener(animationListener);
        rightOutAnimation.setAnimationListener(animationListener);
        rightInAnimation.setAnimationListener(animationListener);
        outAnimation.setAnimationListener(animationListener);
        inAnimation.setAnimationListener(animationListener);
        Log.w(TAG, "@@showAnimation:" + status);
        switch (mstatus) {
            case LOADING:
                captureWebView();
                mCordovaWebView.setVisibility(View.GONE);
                if (!isBack) {
                    // Two views animate at once, so onAnimationEnd runs twice for LOADING and
                    // applies the same visibility each time.
                    mImageView.startAnimation(outAnimation);
                    mLoadingView.startAnimation(inAnimation);
                } else {
                    mImageView.startAnimation(rightOutAnimation);
                    mLoadingView.startAnimation(rightInAnimation);
                }
                break;
            case START:

                break;
            case END:
                if(!isErrorStatus()) mCordovaWebView.startAnimation(fadeInAnimation);
                mLoadingView.startAnimation(fadeOutAnimation);
                break;
            default:
                break;
        }

    }

    /**
     * Timestamps from SystemClock.currentThreadTimeMillis, which counts the milliseconds the
     * calling thread has been running.
     */
    long startTime = 0;
    long endTime = 0;

    /**
     * 所有该类生成的webview中触发事件该方法都会触发
     */
    @Override
    public Object onMessage(String id, Object data) {

        // Handled ids return an empty string; any other id goes to the base class's onMessage.
        LOG.d(TAG, "@@ZZBWebview onMessage(" + id + "," + data + ")-" + isBackHistory);
        if ("onPageStarted".equals(id)) {
            // about:blank and URLs containing '#' return at once, so loading them neither restarts
            // the timer nor starts a slide.
            if (data != null && ("about:blank".equals(data.toString()) || data.toString().contains("#"))) {
                return "";
            }
            startTime = SystemClock.currentThreadTimeMillis();
            // The first start after creation or after onStop only clears isFirst. Later starts
            // slide unless the last load failed, and isBackHistory picks the direction.
            if (!isFirst) {
                if (!isErrorStatus()) {
                    Log.w(TAG, "@@It is not First!!");
                    showAnimation(0, isBackHistory);
                }
            } else {
                Log.w(TAG, "@@It is First!!");
                isFirst = false;
            }

        } else if ("onPageFinished".equals(id)) {
            endTime = SystemClock.currentThreadTimeMillis();
            long time = endTime - startTime;
            Log.w(TAG, "@@onMessage time:" + time);

            // END is held until at least 500 ms of this measure have passed since the start.
            // Example: a time of 120 posts END with a 380 ms delay, while a time of 700 runs it
            // now.
            if (time >= 500) {
                showAnimation(2, isBackHistory);
            } else {
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        showAnimation(2, isBackHistory);
                    }
                }, 500 - time);
            }
            // Reset at once even if END is still pending; END does not use the flag, so the
            // delayed call is unaffected.
            isBackHistory = false;

        } else if ("onReceivedError".equals(id)) {
            // The error itself starts no animation; the END step after the page finishes shows the
            // reload prompt. A tap on the loading view clears the error, shows the progress bar
            // again and reloads.
            mCordovaWebView.stopLoading();
            mCordovaWebView.clearView();
            setErrorStatus(true);
            rl_loading_view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    tv_reload.setVisibility(View.GONE);
                    setErrorStatus(false);
                    mCordovaWebView.reload();
                }
            });
        } else if ("setTitle".equals(id)) {
            if (data != null) {
                final String title = data.toString();
                // Posted through mHandler so the view change runs on the main thread; a null title
                // is ignored.
                mHandler.post(new Runnable() {

                    public void run() {
                        setTitle(title);
                    }
                });
            }
        } else if ("setBottom".equals(id)) {
            // data is cast to String; a null value reaches setBottom and does nothing.
            final String bottom = (String) data;
            mHandler.post(new Runnable() {

                public void run() {
                    setBottom(bottom);
                }
            });
        } else {
            return super.onMessage(id, data);
        }
        return "";
    }

    /**
     * Sets the final visibility for the phase in status when an animation ends. END with an error
     * hides the snapshot, the page and the progress bar and shows the reload text; because
     * mLoadingView and rl_loading_view are the same view, the later VISIBLE overrides the earlier
     * GONE. LOADING with an error returns to the plain loading look.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimation = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimation = false;
            if (status == LOADING) {
                if (isErrorStatus()) {
                    mImageView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    rl_loading_view.setVisibility(View.VISIBLE);
                    tv_reload.setVisibility(View.GONE);
                } else {
                    mImageView.setVisibility(View.GONE);
                    mCordovaWebView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            } else if (status == END) {
                if (isErrorStatus()) {
                    mImageView.setVisibility(View.GONE);
                    mCordovaWebView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    rl_loading_view.setVisibility(View.VISIBLE);
                    tv_reload.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                    mCordovaWebView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * API level 14 is Ice Cream Sandwich; below it, the right-item tap reaches the page through a
     * javascript: URL instead of sendJavascript.
     */
    public boolean isUnderAndroid_ICE_CREAM() {
        if (Build.VERSION.SDK_INT < 14) {
            return true;
        }
        return false;
    }


    /**
     * 设置header右侧项
     *
     * @param data
     * @return
     */
    @Override
    protected boolean showSetHeaderRigthItem(Object data) {
        // Only a String argument is accepted. It styles the menu button and replaces its click
        // listener with one that notifies the page through onHeaderRightItemClick. Returns true
        // only when the button exists and data is a String.
        boolean tag = false;
        View view = getHeaderTopMenu();
        if (view != null) {
            if (data instanceof String) {
                String backName = (String) data;
                // 设置右侧菜单项样式
                PopupMenuUtils.setupRightPopMenuStyle(view, backName);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String evjs;
                        Log.w(TAG, "@@dev:showSetHeaderRigthItem:onClick!");
                        if (isUnderAndroid_ICE_CREAM()) {
                            evjs = "javascript:onHeaderRightItemClick();";
                            loadUrl(evjs);
                        }else{
                            evjs = "sendEvent('onHeaderRightItemClick')";
                            sendJavascript(evjs);
                        }
                    }
                });
                tag = true;
            }
        }
        return tag;
    }


    /**
     * 显示或者隐藏header标题右侧项
     *
     * @param data
     * @return
     */
    @Override
    protected boolean setHeadrRightItemVisible(Object data) {
        // Accepts "visible", "gone" or "invisible"; any other String leaves the button as it is
        // but still returns true. Non-String data or a missing button returns false.
        boolean tag = false;
        View view = getHeaderTopMenu();
        if (view != null) {
            if (data instanceof String) {
                String backName = (String) data;
                if ("visible".equals(backName)) {
                    view.setVisibility(View.VISIBLE);
                } else if ("gone".equals(backName)) {
                    view.setVisibility(View.GONE);
                } else if ("invisible".equals(backName)) {
                    view.setVisibility(View.INVISIBLE);
                }
                tag = true;
            }
        }
        return tag;
    }

    /**
     * 显示header左侧项
     *
     * @param data
     * @return
     */
    @Override
    protected boolean showSetHeaderLeftItem(Object data) {
        // Replaces the back button listener set in initViews, so taps no longer call onBackPressed
        // or check isAnimation, and reach the page as onHeaderLeftItemClick instead. Returns true
        // only when the button exists and data is a String.
        boolean tag = false;
        View view = getHeaderTopBack();
        if (view != null) {
            if (data instanceof String) {
                final String backName = (String) data;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.w(TAG, "@@dev:showSetHeaderLeftItem:onClick!");
                        String evjs = "sendEvent('onHeaderLeftItemClick')";
                        sendJavascript(evjs);
                    }
                });
                tag = true;
            }
        }
        return tag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent intent) {
        // Every extra of the returned intent is copied into a JSON object; if the intent has no
        // extras or copying throws, result stays empty.
        String result = "";
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (String key : keySet) {
                        jsonObject.put(key, bundle.get(key));
                    }
                    result = jsonObject.toString();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.w(TAG, "@@onActivityResult:" + result);
            // Only RESULT_OK reaches the page, and a null intent sends nothing even then. The page
            // gets GlobalPager.triggerEvent('onResult', json, requestCode) through a javascript:
            // URL, with the JSON escaped first because it sits inside single quotes. The base
            // class's onActivityResult runs in every case.
            if (resultCode == RESULT_OK) {
                String formatStr = "javascript:GlobalPager.triggerEvent('%s','%s','%s')";
                String eventJS = String.format(formatStr, "onResult", escapeJsString(result),
                        requestCode);
                loadUrl(eventJS);

            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "@@onResume:" + isFirst);
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.w(TAG, "@@onStop:" + isFirst);
        // The next page start after the activity returns is treated as the first one, so it gets
        // no slide.
        isFirst = true;

    }

}
