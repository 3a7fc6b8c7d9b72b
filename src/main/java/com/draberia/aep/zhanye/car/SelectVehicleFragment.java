/*
 * Lets the user find a vehicle model by keyword and hands the chosen model, or a request to add
 * one by hand, to the host SelectCarActivity through switchInputVehicleFragment. The screen is a
 * two-page ViewPager: the first page holds hot keyword buttons, and the second holds a paged
 * result list with a footer row. Every lookup is an HTTP post through the activity's async client
 * and server URL, and each reply handler updates the views. onCreateView builds the views through
 * initViews, and then each onStart runs the preset search and the hot-list request. mOff,
 * mCurDispalyedKeyList and mTotalCount carry the paging state between requests, and the visibility
 * of mProgressView acts as the busy flag that blocks a second keyword search.
 */
package com.draberia.aep.zhanye.car;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.VehicleData;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehicleFragment extends Fragment implements OnPageChangeListener {
    /**
     * Also passed as the request tag on every post made by this fragment.
     */
    public static final String TAG = "SelectCarActivity";
    public static final String EXTRA_INIT_CAR = "initCar";
    public static final String EXTRA_VEHICLEINFO_OBJECT = "vehicleInfo";
    private static final int REQ_MANUAL_INPUT_CODE = 100;
    private ViewPager mViewPager;
    private SelectCarPagerAdapter mSelectCarPagerAdapter;
    private SearchVelicleResultAdapter mVelicleAdapter;
    /**
     * The 1-based page number of the last page shown. startNewSearch sets it to 1, and a
     * successful searchKeyList reply sets it to the page that reply carried.
     */
    private int mOff;
    /**
     * Sent as the "count" parameter, which is the page size of each keyword search.
     */
    private static final int ONE_PAGE_MAX_COUNT = 20;
    private ListView mVelicleList;
    /**
     * A preset search key. It only takes effect if set before onStart, and it is searched again on
     * every onStart while it stays non-empty.
     */
    private String mModeode;
    /**
     * Kept current by onPageSelected. A search reply reads it to switch to the result page only
     * when the home page is showing.
     */
    private int mPagerIndex;
    /**
     * The key that startSearchMore pages through. A successful keyword reply sets it, and so does
     * a successful suggestion reply.
     */
    private String mCurDispalyedKeyList;
    /**
     * Shown between onStart and onFinish of a keyword search. startSearch and the hot-word buttons
     * read its visibility to refuse a new search while one is in flight.
     */
    private View mProgressView;
    /**
     * Takes focus away from the text box when a search starts or the result list is touched.
     */
    private View mGetFoucs;
    private AutoCompleteTextView mAutoCompleteTextView;

    private View mSearchHomePager;
    private View mSearchResultPager;
    private View mSearchHotCarListView;
    private View mNoResultView;
    private View mSearchResultView;
    /**
     * The total number of matches reported by the last parsed result, or 0 if the reply had no
     * count. The adapter compares it with the rows loaded to decide whether more pages exist.
     */
    private int mTotalCount;
    /**
     * Set in onCreateView, so every member that uses it needs the view to have been created first.
     */
    private SelectCarActivity mActivity;

    public SelectVehicleFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not a SelectCarActivity.
        mActivity = (SelectCarActivity) getActivity();
        View view = inflater.inflate(R.layout.select_car_ui, null);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        Log.w(TAG, "@@##onStart!");
        // Runs before super.onStart, so returning to this fragment repeats the preset search and
        // the hot-list request each time.
        initValues();
        super.onStart();
    }

    public void setModeCode(String modeCode) {
        this.mModeode = modeCode;
    }

    private void initValues() {
        // A null or empty preset skips the search, but the hot-list request is still sent.
        if (!TextUtils.isEmpty(mModeode)) {
            mAutoCompleteTextView.setText(mModeode);
            startNewSearch(mModeode);
        }
        searchHotCarList();
    }

    private void initViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_viewPager);
        mViewPager.setOnPageChangeListener(this);
        Button btnSearch = (Button) view.findViewById(R.id.btn_search_car);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed without trimming. An empty box is stopped by startSearch
                // with a toast.
                String key = mAutoCompleteTextView.getText().toString();
                startNewSearch(key);
            }
        });

        mProgressView = view.findViewById(R.id.progress_searching);
        mProgressView.setVisibility(View.GONE);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        mGetFoucs = view.findViewById(R.id.l_getFocus);
        try {

            mSearchHomePager = inflater.inflate(R.layout.select_car_pager_1,
                    null);

            ViewGroup hotWordsParent = (ViewGroup) mSearchHomePager
                    .findViewById(R.id.linear_key_words);
            // The hot buttons are first filled from a bundled string array. onSuccSearchHotCarList
            // later replaces them with the server's list.
            String[] keywords = mActivity.getResources().getStringArray(
                    R.array.array_velicle_hot_words);
            initHotWords(hotWordsParent, keywords);

            mAutoCompleteTextView = (AutoCompleteTextView) view
                    .findViewById(R.id.edit_key_word);

            // Choosing a suggestion starts a fresh first-page search for that suggestion.
            mAutoCompleteTextView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String text = parent.getItemAtPosition(position).toString();
                    Log.d(TAG, "Auto Select" + text);
                    startNewSearch(text);
                }
            });

            // Starts empty. onSuccSearcKeyList swaps in a new adapter holding the server's
            // suggestions.
            ArrayAdapter<String> keyListAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_list_item_1);
            mAutoCompleteTextView.setAdapter(keyListAdapter);
            mAutoCompleteTextView
                    .setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(final View v,
                                                  boolean hasFocus) {
                            // Opens the suggestion drop-down as soon as the box gains focus. The
                            // isFinishing check avoids showing a popup for an activity that is
                            // closing.
                            if (hasFocus) {
                                Log.d(TAG, "has focus");
                                if (!getActivity().isFinishing()) {
                                    mAutoCompleteTextView.showDropDown();
                                }
                            } else {
                                Log.d(TAG, "remove focus");
                            }
                        }
                    });

            // The spinner on the home page, shown only while the hot-list request runs.
            mSearchHotCarListView = mSearchHomePager
                    .findViewById(R.id.progress_hot_car);

            // 搜索结果页
            mSearchResultPager = inflater.inflate(R.layout.select_car_pager_2,
                    null);
            mVelicleList = (ListView) mSearchResultPager
                    .findViewById(R.id.list_vehicle);
            mVelicleList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The footer row never has a tag, so tapping it here does nothing; its own
                    // button handles it.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null && holder.vehicleInfo != null) {
                        VehicleData info = holder.vehicleInfo;
                        // A chosen row passes its vehicle and a null text. Manual add does the
                        // reverse.
                        mActivity.switchInputVehicleFragment(info, null);
                    }
                }
            });
            mVelicleList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Moves focus off the text box and hides the keyboard. Returning false lets
                    // the list still scroll and take clicks.
                    mGetFoucs.requestFocus();
                    hideInput();
                    return false;
                }
            });
            // searchKeyList shows either this view or the list view, depending on whether a page
            // parsed to any rows.
            mNoResultView = mSearchResultPager.findViewById(R.id.l_no_result);
            mSearchResultView = mSearchResultPager
                    .findViewById(R.id.l_result_list);
            Button manualAdd = (Button) mSearchResultPager
                    .findViewById(R.id.btn_manual_add_vehicle);
            manualAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToManualAddVehi();
                }
            });

            // Serves the two pages built above; each is inflated once and reused.
            mSelectCarPagerAdapter = new SelectCarPagerAdapter();
            mViewPager.setAdapter(mSelectCarPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToManualAddVehi() {
        // Passes no vehicle, only the trimmed box text, so the next screen can start from what the
        // user typed.
        mActivity.switchInputVehicleFragment(null, mAutoCompleteTextView.getText().toString().trim());
    }

    private int getSearchListTotalCount() {
        return mTotalCount;
    }

    /**
     * Caches the row's text views. vehicleInfo holds the bound model so the row click can read it
     * back from the view tag.
     */
    public static class ViewHolder {
        TextView modelId;
        TextView modelCode;
        TextView price;
        TextView standardName;
        TextView aliasName;
        VehicleData vehicleInfo;
    }

    /**
     * Lists the loaded models and then one extra footer row at the last position. That footer
     * either loads the next page or offers manual add.
     */
    public class SearchVelicleResultAdapter extends BaseAdapter {
        ArrayList<VehicleData> mData;

        public SearchVelicleResultAdapter(ArrayList<VehicleData> mData) {
            super();
            this.mData = mData;
        }

        /**
         * Only appends; the caller must call notifyDataSetChanged, as initListData does.
         */
        public void addMoreResult(ArrayList<VehicleData> moreData) {
            mData.addAll(moreData);
        }

        @Override
        public int getCount() {
            // Both branches return one more than the data size, so the footer always exists, even
            // with no rows. For example, 20 loaded rows give 21 positions, with the footer at
            // position 20.
            if (SelectVehicleFragment.this.getSearchListTotalCount() > 0
                    && isHasMoreData()) {
                return mData.size() + 1;
            } else {
                return mData.size() + 1;
            }
        }

        /**
         * For example, a total of 45 with 40 rows loaded gives true. A total of 0, which is what a
         * reply without a count gives, always gives false.
         */
        public boolean isHasMoreData() {
            return SelectVehicleFragment.this.getSearchListTotalCount() > mData
                    .size();
        }

        public void showMore() {
            // The check is repeated here because the footer's listener was set when the row was
            // built, and the data may have grown since then.
            if (isHasMoreData()) {
                SelectVehicleFragment.this.startSearchMore();
            } else {
                SelectVehicleFragment.this.showToast("没有更多数据了！");
            }
        }

        @Override
        public Object getItem(int position) {
            // Positions below the data size map directly to mData, since the footer is the only
            // extra position and it comes last.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // The footer is inflated fresh every time, is never recycled and carries no tag.
            if (position == this.getCount() - 1) {
                view = LayoutInflater.from(mActivity).inflate(
                        R.layout.listfooter_more, null);
                View bottomButton = view.findViewById(R.id.btn_search_more);
                // The footer button loads the next page while the total exceeds the loaded rows.
                // Otherwise it is relabelled and switches to manual add.
                if (isHasMoreData()) {
                    bottomButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMore();
                        }
                    });
                } else {
                    ((TextView) bottomButton).setText("没找到，我要手动添加");
                    bottomButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToManualAddVehi();
                        }
                    });
                }
            } else {
                ViewHolder holder;
                // Only a convertView whose id is R.id.newitem_layout is reused with its tagged
                // ViewHolder. Anything else gets a new row inflated and tagged.
                if (convertView != null
                        && convertView.getId() == R.id.newitem_layout) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.select_car_row_item, null);
                    holder = new ViewHolder();
                    holder.modelId = (TextView) convertView
                            .findViewById(R.id.modelId);
                    holder.modelCode = (TextView) convertView
                            .findViewById(R.id.modelCode);
                    holder.price = (TextView) convertView
                            .findViewById(R.id.price);
                    holder.standardName = (TextView) convertView
                            .findViewById(R.id.standardName);
                    holder.aliasName = (TextView) convertView
                            .findViewById(R.id.aliasName);

                    convertView.setTag(holder);
                }
                view = convertView;

                // The price gets a currency sign in front, and the alias gets the seat count in
                // brackets after it. Storing the model in the holder is what lets the row click
                // find it.
                if (mData != null && mData.size() > 0) {
                    VehicleData info = mData.get(position);
                    holder.modelId.setText(info.modelId);
                    holder.modelCode.setText(info.modelCode);
                    holder.price.setText("￥" + info.price);
                    holder.standardName.setText(info.standardName);
                    holder.aliasName.setText(info.aliasName + "("
                            + info.seat + "座)");
                    holder.vehicleInfo = info;
                }
            }
            return view;
        }

    }

    /**
     * 开始搜索
     */
    private void startNewSearch(String key) {
        // Resetting to 1 makes startSearch treat this as a first page. That means the list is
        // replaced, and a suggestion request is also sent.
        mOff = 1;
        startSearch(key, ONE_PAGE_MAX_COUNT, mOff);
    }

    private void startSearchMore() {
        // The next page is requested here, but the page number only moves on once that page has
        // been received, so a failed or refused "more" request asks for the same page again.
        // Loading more always repeats the key of the last successful search, not the current text
        // in the box. Nothing is sent until a search has succeeded once.
        if (mCurDispalyedKeyList != null && mCurDispalyedKeyList.length() > 0) {
            startSearch(mCurDispalyedKeyList, ONE_PAGE_MAX_COUNT, mOff + 1);
        }
    }

    /**
     * Either shows a toast and stops, or sends the keyword search. For a first page it also sends
     * a suggestion request, so a new search sends two posts at once.
     */
    private void startSearch(String key, int onePageCount, int off) {
        if (key.length() == 0) {
            showToast("请输入查询关键字");
        } else if (mProgressView.getVisibility() == View.VISIBLE) {
            showToast("正在很努力的搜索中......");
        } else {
            mGetFoucs.requestFocus();
            // 关键字搜索
            searchKeyList(key, onePageCount, off);
            if (off <= 1) {
                Log.d(TAG, "搜索建议词" + key);
                // 获取建议词
                searchSuggestList(key);
            }
        }
    }

    // 隐藏软件盘
    private void hideInput() {
        // Hides the keyboard using the window token of the view that currently has focus. The
        // isActive check skips the call when no input method is active.
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(mActivity
                    .getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Fills parentView with rows of three keyword buttons. The row count is the length divided by
     * 3 and rounded up, so 7 keywords make 3 rows. In the last row, index 6 shows on the left
     * button, and the middle and right buttons are made INVISIBLE, which keeps the row's spacing.
     */
    private void initHotWords(ViewGroup parentView, String[] keywords) {

        if (parentView == null || keywords == null) {
            return;
        }

        // Clearing first means a second call, such as the one with the server list, replaces the
        // buttons instead of appending them. An empty array leaves the area empty.
        parentView.removeAllViews();

        // Shared by all keyword buttons. It copies the label into the search box and then starts a
        // new search, unless a keyword search is already running.
        OnClickListener onBtnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                String text = btn.getText().toString();
                if (text != null && text.length() > 0
                        && mAutoCompleteTextView != null) {
                    mAutoCompleteTextView.setText(text);

                    if (mProgressView.getVisibility() == View.VISIBLE) {
                        showToast("请正在很努力的搜索中......");
                    } else {
                        startNewSearch(text);
                    }
                }
            }
        };

        if (keywords != null) {
            try {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                int len = keywords.length, rows;
                rows = len / 3;

                if (len % 3 != 0) {
                    rows++;
                }

                for (int i = 0; i < rows; ++i) {
                    View key_word_row = inflater.inflate(
                            R.layout.select_car_key_words_row, null);
                    parentView.addView(key_word_row);
                    Button left = (Button) key_word_row
                            .findViewById(R.id.btn_keywords_left);
                    Button mid = (Button) key_word_row
                            .findViewById(R.id.btn_keywords_mid);
                    Button right = (Button) key_word_row
                            .findViewById(R.id.btn_keywords_right);

                    int index = i * 3;
                    if (i == rows - 1) {
                        left.setText(keywords[index + 0]);
                        left.setOnClickListener(onBtnClickListener);
                        if (index + 1 < len) {
                            mid.setText(keywords[index + 1]);
                            mid.setOnClickListener(onBtnClickListener);
                        } else {
                            mid.setVisibility(View.INVISIBLE);
                        }

                        if (index + 2 < len) {
                            right.setText(keywords[index + 2]);
                            right.setOnClickListener(onBtnClickListener);
                        } else {
                            right.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Every row before the last is known to be full, so all three indexes
                        // exist.
                        left.setText(keywords[index + 0]);
                        left.setOnClickListener(onBtnClickListener);
                        mid.setText(keywords[index + 1]);
                        mid.setOnClickListener(onBtnClickListener);
                        right.setText(keywords[index + 2]);
                        right.setOnClickListener(onBtnClickListener);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 查询搜索建议词
    public void searchSuggestList(final String key) {
        // Asks the server for completion words for key. The header names the command, and the
        // MSM_PARAM line carries the key. A reply with Code 0 records key for paging and refills
        // the autocomplete list.
        RequestParams request = RequestParamBuilder.getRequestParams();

        ParamLine headerBean = new ParamLine("MSM_HEADER");
        headerBean.putExtraParam("CmdType", "FHBX");
        headerBean.putExtraParam("CmdModule", "CAR");
        headerBean.putExtraParam("CmdId", "keyList");// 列表查询
        request.put(headerBean.getKey(), headerBean.getNameValuePairValue());

        ParamLine bodyBean = new ParamLine("MSM_PARAM");
        bodyBean.putExtraParam("key", key);
        request.put(bodyBean.getKey(), bodyBean.getNameValuePairValue());

        AsyncAbsHttpResponseHandler asyncHttpResponseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        Log.d(TAG, response.toString());
                        // A reply without "Code" throws here and is only printed. Neither the
                        // suggestions nor any toast change.
                        int code = response.getInt("Code");
                        if (code == 0) {
                            mCurDispalyedKeyList = key;
                            onSuccSearcKeyList(response);
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // Only logged, with no toast. The old suggestions stay in place.
            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
            }
        };

        // The same client and URL are used by all three request methods, which differ only in
        // their header command and parameters.
        mActivity.getAsyncHttpClient().post(TAG,
                mActivity.getServerURL(), request, asyncHttpResponseHandler);
    }

    /**
     * Reads Body.keyList.keyList as an array of strings and installs them as a new autocomplete
     * adapter. If Body has no keyList, the current suggestions stay. A missing Body or array
     * throws, and the exception is printed.
     */
    private void onSuccSearcKeyList(JSONObject json) {
        if (json != null) {
            try {
                JSONObject body = json.getJSONObject("Body");
                if (body.has("keyList")) {
                    JSONObject keyListObj = body.getJSONObject("keyList");
                    JSONArray array = keyListObj.getJSONArray("keyList");
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); ++i) {
                        String name = array.getString(i);
                        list.add(name);
                    }
                    Log.d(TAG, (list.size() + ""));
                    ArrayAdapter<String> keyListAdapter = new ArrayAdapter<String>(
                            mActivity, android.R.layout.simple_list_item_1, list);
                    mAutoCompleteTextView.setAdapter(keyListAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 查询热门车型
    public void searchHotCarList() {
        // Sends only a header with no MSM_PARAM line, because the hot list takes no input.
        RequestParams request = RequestParamBuilder.getRequestParams();

        ParamLine headerBean = new ParamLine("MSM_HEADER");
        headerBean.putExtraParam("CmdType", "FHBX");
        headerBean.putExtraParam("CmdModule", "CAR");
        headerBean.putExtraParam("CmdId", "HotKeyList");// 热门车型查询
        request.put(headerBean.getKey(), headerBean.getNameValuePairValue());

        AsyncAbsHttpResponseHandler asyncHttpResponseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        Log.d(TAG, response.toString());
                        int code = response.getInt("Code");
                        // Any non-zero Code keeps the bundled hot words and shows a sync failure
                        // toast.
                        if (code == 0) {
                            onSuccSearchHotCarList(response);
                        } else {
                            showToast("同步热门车型库失败");
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Toggled only by this request, so it never affects the keyword-search busy flag.
                mSearchHotCarListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSearchHotCarListView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast("网络异常,请求数据失败");
                mSearchHotCarListView.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: " + content);
            }
        };

        mActivity.getAsyncHttpClient().post(TAG,
                mActivity.getServerURL(), request, asyncHttpResponseHandler);
    }

    /**
     * Copies Body.Hot.hotKeyList into a String array and rebuilds the hot keyword rows from it.
     * When Hot is absent, the bundled words stay.
     */
    private void onSuccSearchHotCarList(JSONObject json) {
        if (json != null) {
            try {
                JSONObject body = json.getJSONObject("Body");
                if (body.has("Hot")) {
                    JSONObject keyListObj = body.getJSONObject("Hot");
                    JSONArray array = keyListObj.getJSONArray("hotKeyList");
                    String[] arrayValue = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        String name = array.getString(i);
                        arrayValue[i] = name;
                    }

                    ViewGroup hotWordsParent = (ViewGroup) mSearchHomePager
                            .findViewById(R.id.linear_key_words);
                    initHotWords(hotWordsParent, arrayValue);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 查询关键字车型
    public void searchKeyList(final String key, int count, final int off) {
        // Unlike the other two requests, the base parameters here are built with the activity
        // passed in.
        RequestParams request = RequestParamBuilder.getRequestParams(mActivity);

        ParamLine headerBean = new ParamLine("MSM_HEADER");
        headerBean.putExtraParam("CmdType", "FHBX");
        headerBean.putExtraParam("CmdModule", "CAR");
        headerBean.putExtraParam("CmdId", "NewSearchList");// 关键字搜索
        headerBean.putExtraParam("CmdVer", "100");
        headerBean.putExtraParam("ToKen", "test");
        request.put(headerBean.getKey(), headerBean.getNameValuePairValue());

        ParamLine bodyBean = new ParamLine("MSM_PARAM");
        bodyBean.putExtraParam("key", key);
        bodyBean.putExtraParam("count", "" + count);
        // count and off are sent as decimal strings. For example, a second page is count "20" and
        // off "2".
        bodyBean.putExtraParam("off", "" + off);
        request.put(bodyBean.getKey(), bodyBean.getNameValuePairValue());
        Log.d(TAG, bodyBean.getNameValuePairValue().toString());
        AsyncAbsHttpResponseHandler asyncHttpResponseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        int code = response.getInt("Code");
                        if (code == 0) {
                            mCurDispalyedKeyList = key;
                            // mOff moves forward only here, after a successful reply, so paging
                            // never skips past a page that was not received.
                            mOff = off;
                            // Jumps to the result page only from the home page, and leaves the
                            // pager alone if the user is already on results.
                            if (mPagerIndex == 0) {
                                mViewPager.setCurrentItem(1);
                            }

                            ArrayList<VehicleData> tempData = showLetterResultBrandList(response);
                            // A null or empty parse result shows the no-result view instead of the
                            // list.
                            if (tempData != null && tempData.size() > 0) {
                                mNoResultView.setVisibility(View.GONE);
                                mSearchResultView.setVisibility(View.VISIBLE);

                                Log.d(TAG, "SearchResult Size  "
                                        + tempData.size());
                                initListData(tempData, off);
                            } else {
                                mNoResultView.setVisibility(View.VISIBLE);
                                mSearchResultView.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-zero Code shows the server's "Text" in a dialog, rendered as
                            // HTML.
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Showing the spinner here is what makes the busy checks in startSearch and the
                // hot-word listener refuse new searches.
                mProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mProgressView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast("网络异常,请求数据失败");
                // The spinner is hidden here as well as in onFinish, so the busy flag is cleared
                // on failure too.
                mProgressView.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: " + content);
            }
        };

        mActivity.getAsyncHttpClient().post(TAG,
                mActivity.getServerURL(), request, asyncHttpResponseHandler);
    }

    /**
     * 初始化查询到的静态车型数据
     **/
    void initListData(ArrayList<VehicleData> data, int off) {
        // A first page (off 1) builds a new adapter over data and replaces the list. A later page
        // appends to the existing adapter, which depends on an earlier first page having set it.
        if (off <= 1) {
            if (mVelicleAdapter != null) {
                mVelicleAdapter = null;
            }
            mVelicleAdapter = new SearchVelicleResultAdapter(data);
            mVelicleList.setAdapter(mVelicleAdapter);
        } else if (off > 1) {
            mVelicleAdapter.addMoreResult(data);
            mVelicleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns Body.SearchList.carModelList into VehicleData items and records the total count. A
     * single object instead of an array is wrapped into a one-element array. Each element is
     * re-parsed with fastjson from its JSON text. Returns null when the list is absent or empty.
     * After a JSONException, it returns whatever items were added before the exception.
     */
    ArrayList<VehicleData> showLetterResultBrandList(JSONObject response) {
        ArrayList<VehicleData> tempListItems = new ArrayList<VehicleData>();
        try {
            if (response != null) {
                JSONObject body = response.getJSONObject("Body");
                JSONObject SearchList = body.getJSONObject("SearchList");
                if (SearchList == null || !SearchList.has("carModelList")) {
                    return null;
                }

                Object carModelList = SearchList.get("carModelList");
                JSONArray brands = null;
                if (carModelList instanceof JSONArray) {
                    brands = ((JSONArray) carModelList);
                } else {
                    brands = new JSONArray();
                    brands.put(carModelList);
                }
                // Reset first, so a reply without the count field leaves the total at 0, and the
                // footer then offers manual add.
                mTotalCount = 0;
                // The key is the literal dotted name "carModelList.count". It is not a nested
                // lookup.
                if (SearchList.has("carModelList.count")) {
                    mTotalCount = SearchList.getInt("carModelList.count");
                }
                Log.d(TAG, "mTotalCount:" + mTotalCount);
                if (brands.length() == 0) {
                    return null;
                }

                for (int i = 0; i < brands.length(); ++i) {
                    JSONObject brand = brands.getJSONObject(i);
                    VehicleData vehicleInfo = JSON.parseObject(brand.toString(),
                            VehicleData.class);
                    tempListItems.add(vehicleInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempListItems;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        Log.d(TAG, "onPageScrollStateChanged:" + arg0);
    }

    // 第一个参数表示当前所在页的索引， 第二个参数表示页面的偏移百分比（0~1），第三个参数表示页面偏移的像素数。
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        Log.d(TAG, "onPageScrolled:" + arg0 + "  " + arg1 + "  " + arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        Log.d(TAG, "onPageSelected:" + arg0);
        // The only page-listener callback that keeps state. The other two only log.
        mPagerIndex = arg0;
    }

    /**
     * A fixed two-page adapter over views built once in initViews. Position 0 is the hot-word page
     * and position 1 is the result page. Each view is its own page key, matched by identity in
     * isViewFromObject.
     */
    public class SelectCarPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Detaches the held view but keeps the reference, so re-instantiating adds back the
            // same view with its list and text intact.
            if (position == 0) {
                ((ViewPager) container).removeView(mSearchHomePager);
            } else if (position == 1) {
                ((ViewPager) container).removeView(mSearchResultPager);
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            // Any position other than 0 or 1 returns null, although getCount limits positions to
            // these two.
            if (position == 0) {
                ((ViewPager) container).addView(mSearchHomePager);
                view = mSearchHomePager;
            } else if (position == 1) {
                ((ViewPager) container).addView(mSearchResultPager);
                view = mSearchResultPager;
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no saved state, so the restoreState that follows has
            // nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * The message is parsed as HTML, so server markup is rendered. The only button has no listener
     * and just closes the dialog.
     */
    public void showDialog(String message) {
        AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
        dg.setTitle("提示");
        dg.setMessage(Html.fromHtml(message));
        dg.setNegativeButton("确定", null);
        dg.show();
    }

    private void showToast(String msg) {
        // Uses the activity set in onCreateView, so reply handlers that call this rely on that
        // activity reference.
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
