/*
 * Shows the current user's albums as a paged list, ten rows per load, with search by name, create,
 * open, delete and, in select mode, picking an album to return to the caller. Every load runs
 * through AsyncLoadTask, which reads a count and a page off the UI thread and then updates the
 * list on the UI thread. The offset m_search_off and the key mSearchKey are shared by all paths.
 * Each full reload sets the offset to 0 first, and each finished page moves it forward by the rows
 * it added.
 */
package com.altalix.imgmgr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altalix.imgmgr.R;
import com.altalix.imgmgr.adapter.AlbumListAdapter;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.sync.ProgressReciver;
import com.altalix.imgmgr.sync.SyncPhotoInfoService;
import com.altalix.imgmgr.util.ImageManager2;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.base.ICompForResult;

import java.util.ArrayList;
import java.util.Set;

public class ImageMgrActivity extends ZZBBaseActivity implements AlbumListAdapter.OnAlbumItemClickListener {
    /**
     * Broadcast action that makes this screen reload from the first page while keeping the current
     * search key.
     */
    public final static String UPDATE_ACTION="update_action";

    /**
     * Intent extra key for the screen mode. The mode may arrive as a String or an int, and
     * initValues handles both.
     */
    public static final String EXTRA_ACTION_NAME = "State";
    public static final String EXTRA_ALBUMD_ID = "AlbumdId";
    public static final String EXTRA_ALBUM_NAME = "albumName";

    public static final int ACTION_STATE_VIEW = 1;
    public static final int ACTION_STATE_SELECT = 2;

    private ListView mList;
    private AlbumListAdapter mAlbumListAdapter;

    AlbumDBAdapter mAlbumDBAdapter;

    ArrayList<AlbumVOModel> mAlbumList;

    private String mUser;

    private MyHandler mHandler;

    private int mActionState;

    ProgressDialog mProgressDialog;

    /**
     * Page size passed to every album query.
     */
    public final int MAX_COUNT = 10;

    /**
     * Number of album rows currently shown, used as the offset of the next query. Callers reset it
     * to 0 before a full reload, and onPostExecute advances it.
     */
    private int m_search_off = 0;

    /**
     * Name filter for queries. An empty search box is stored as null.
     */
    private String mSearchKey;

    /**
     * Message code that makes MyHandler re-read the album total.
     */
    private final int MSG_CODE_UPDATE__COUNT = 4;

    ProgressReciver mProgressReciver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_image_mgr);

        // initViews must run first because it creates mAlbumListAdapter, which initValues then
        // configures with setState.
        initViews();
        initValues();
    }

    private void initViews() {
        // edit search
        Button btn_search = (Button) findViewById(R.id.btn_img_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editSearch = (EditText) findViewById(R.id.edit_img_search);
                String key = editSearch.getText().toString();

                // An empty search box becomes a null key, so the search lists albums without a
                // name filter.
                if(key.length() == 0) {
                    key = null;
                    m_search_off = 0;  // reset off
                }

                // Refuses to start a load while one is in progress, so two tasks never append to
                // mAlbumList or advance the offset at the same time.
                if(isProgressShowing()) {
                    showToast("正在努力载入中");
                    return;
                }

                // Every search restarts at the first page, whatever was shown before.
                m_search_off = 0;  // reset off

                mSearchKey = key;

                AsyncLoadTask task = new AsyncLoadTask();
                task.execute(AsyncLoadTask.TASK_TYPE_SEARCH_ALBUM_BY_NAME);
            }
        });

        View v = findViewById(R.id.ll_my_img);
        v.setSelected(true);

        mAlbumList = new ArrayList<AlbumVOModel>();
        mAlbumListAdapter = new AlbumListAdapter(this, mAlbumList);
        // The total stays 0 until the first AsyncLoadTask reports the album count.
        mAlbumListAdapter.setTotalCount(0);
        mAlbumListAdapter.setOnItemClickListener(this);
        mList = (ListView) findViewById(R.id.list_image_mgr);
        mList.setAdapter(mAlbumListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row tags are set by AlbumListAdapter. Only the special tags -1 and -2 are
                // handled here, and album rows report clicks through the OnAlbumItemClickListener
                // callbacks instead.
                Object tag = view.getTag();
                if(tag != null) {
                    // tag -1: "create album" row
                    if(tag.equals(-1)) {
                        onClickCreateAlbumRow();
                        return;
                    }

                    // tag -2: "load more" row
                    if(tag.equals(-2)) {
                        if(isProgressShowing()) {
                            showToast("正在努力载入中");
                            return;
                        }

                        // A load-more task queries from the current offset and appends, leaving
                        // the search key unchanged.
                        new AsyncLoadTask().execute(AsyncLoadTask.TASK_TYPE_LOAD_MORE);
                    }
                }
            }
        });
        
        mProgressReciver = new ProgressReciver(this);
    }
    
    @Override
    public void onStart() {
    	super.onStart();

    	IntentFilter filter = new IntentFilter();
    	// Listens for progress broadcasts only while the screen is started. The receiver is
    	// unregistered again in onStop.
    	filter.addAction("com.draberia.action.UpdateProgress");
    	registerReceiver(mProgressReciver, filter);

        IntentFilter updateFilter = new IntentFilter(UPDATE_ACTION);
        registerReceiver(broadcastReceiver, updateFilter);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	try {
			unregisterReceiver(mProgressReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void onClickCreateAlbumRow() {
        Intent it = new Intent(this, com.altalix.imgmgr.activity.DocImageActivity.class);
        // Select mode sends DocImageActivity a different state value so it can return a picked
        // item instead of only editing.
        if(mActionState == ACTION_STATE_SELECT) {
            it.putExtra(EXTRA_ACTION_NAME, 4);
        } else {
            it.putExtra(EXTRA_ACTION_NAME, 0);
        }

        startForICompResult(it, new ICompForResult() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK) {
                    // 若是选择其中一张,直接关闭并返回
                    if(mActionState == ACTION_STATE_SELECT) {
                        // Copies every extra of the returned Intent into one JSON string under
                        // "param". The caller then gets both the separate extras and a single
                        // string form.
                        Bundle bundle = data.getExtras();
                        Set<String> set = bundle.keySet();
                        try {
                            JSONObject jsObject = new JSONObject();
                            for(String key : set) {
                                jsObject.put(key, bundle.get(key));
                            }
                            data.putExtra("param", jsObject.toString());
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // 清空key和load off,重新加载
                        m_search_off = 0;
                        mSearchKey = null;

                        AsyncLoadTask task = new AsyncLoadTask();
                        task.execute(AsyncLoadTask.TASK_TYPE_SEARCH_ALBUM_BY_NAME);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mAlbumDBAdapter != null) {
            try {
                mAlbumDBAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        unregisterReceiver(broadcastReceiver);
    }

    @SuppressLint("HandlerLeak")
    private void initValues() {

    	// Clears the image disk cache, when one exists, each time this screen is created.
    	if (ImageManager2.from(this).mDiskCache!=null) {
        ImageManager2.from(this).mDiskCache.clearCache();
    	}
        mUser = ZZBConfig.getInstance(this).get("eid");

        // A String extra is parsed with Integer.parseInt, so non-numeric text throws
        // NumberFormatException. Without a String extra, the int extra is used, defaulting to view
        // mode.
        String tmp = getIntent().getStringExtra(EXTRA_ACTION_NAME);
        if(!TextUtils.isEmpty(tmp)) {
            mActionState = Integer.parseInt(tmp);
        } else {
            mActionState = getIntent().getIntExtra(EXTRA_ACTION_NAME, ACTION_STATE_VIEW);
        }

        mAlbumListAdapter.setState(mActionState);
        // Hides the bottom bar in select mode.
        if(mActionState == ACTION_STATE_SELECT) {
            findViewById(R.id.l_bottom).setVisibility(View.GONE);
        }

        mAlbumDBAdapter = AlbumDBAdapter.getDBAdapterInstance(this);
        // The Handler is created on the UI thread, so count refreshes it receives run on the main
        // thread.
        mHandler = new MyHandler();

        // Defers the first sync request and load by 300 ms instead of running them inside
        // onCreate.
        mHandler.postDelayed(initLoadRunnable, 300);

    }

    private void sendMsgToRefreshTotalCount(){

        // The count refresh is posted to mHandler rather than done inline, and only once the DB
        // adapter and list exist.
        if(mAlbumDBAdapter != null && mAlbumList != null) {
            Message msg = mHandler.obtainMessage(MSG_CODE_UPDATE__COUNT);
            msg.sendToTarget();
        }
    }

    /**
     * 刚显示本界面立即触发一次同步
     */

    private Runnable initLoadRunnable = new Runnable() {
        @Override
        public void run() {
            SyncPhotoInfoService.notifyDataChanged(ImageMgrActivity.this);
            AsyncLoadTask task = new AsyncLoadTask();
            task.execute(AsyncLoadTask.TASK_TYPE_SEARCH_ALBUM_BY_NAME);
        }
    };

    /**
     * Loads one page of albums plus the total count. The task type in params[0] decides whether
     * the page replaces the list or is appended to it.
     */
    class AsyncLoadTask extends AsyncTask<Integer, Void, String> {

        public static final int TASK_TYPE_LOAD_MORE = 0;
        public static final int TASK_TYPE_SEARCH_ALBUM_BY_NAME = 1;

        /**
         * Default type only. doInBackground overwrites it with params[0].
         */
        private int mTaskType = TASK_TYPE_LOAD_MORE;

        /**
         * -1 means the count was never read, for example when the query threw, so onPostExecute
         * keeps the previous total.
         */
        private int mTotalCount = -1;
        private ArrayList<AlbumVOModel> mResult;
        /**
         * Set only after both queries have returned. If it stays false, onPostExecute leaves the
         * list as it was.
         */
        private boolean mLoaded = false;

        public AsyncLoadTask() {}

        public AsyncLoadTask(int taskType) {
            mTaskType = taskType;
        }

        /**
         * The search type clears the list before appending, while the load-more type appends after
         * the current offset. This runs off the UI thread and only reads from the DB; the adapter's
         * backing list and total count are changed in onPostExecute.
         */
        @Override
        protected String doInBackground(Integer... params) {

            if(params != null) {
                try {
                    mTaskType = params[0];

                    int totalCount =  mAlbumDBAdapter.getAlbumCount(mUser);
                    mTotalCount = totalCount;

                    ArrayList<AlbumVOModel> list = mAlbumDBAdapter.queryAlbumList(mUser, m_search_off, MAX_COUNT, mSearchKey);
                    mResult = list;
                    mLoaded = true;

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String ret) {
            if(mTotalCount >= 0) {
                mAlbumListAdapter.setTotalCount(mTotalCount);
            }

            if(mLoaded) {
                // Callers reset the offset to 0 before a search, so after clearing, a search
                // returning 7 rows leaves the offset at 7.
                if(mTaskType == TASK_TYPE_SEARCH_ALBUM_BY_NAME) {
                    mAlbumList.clear();
                }

                if(mResult != null && mResult.size() > 0) {
                    // Load-more example: with the offset at 10 and 10 more rows returned, the
                    // offset becomes 20. An empty page leaves it unchanged.
                    m_search_off += mResult.size();
                    mAlbumList.addAll(mResult);
                }
            }

            // Runs even when loading failed, so the progress dialog is always dismissed.
            mAlbumListAdapter.notifyDataSetChanged();
            dismissPreogressDialog();
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d("AEPActivity", "handleMessage:  " + msg.what);

            switch (msg.what) {
                case MSG_CODE_UPDATE__COUNT : {
                    refreshListTotalCount();
                }
                break;
            }
        }
    }

    /**
     * Serves as the busy flag that the search and load-more handlers check before starting a task.
     */
    public boolean isProgressShowing() {
        if(mProgressDialog == null) return false;
        return mProgressDialog.isShowing();
    }

    private void showProgressDialog() {
        try {
            // Created lazily and reused for every load.
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }

            if(!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPreogressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                // Skips the dismiss while the activity is finishing.
                if(!isFinishing()) {
                    mProgressDialog.dismiss();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /************** update UI **********************/
    private void refreshListTotalCount() {
        // Reads the count synchronously on the UI thread, then redraws so the adapter can show the
        // new total.
        int totalCount =  mAlbumDBAdapter.getAlbumCount(mUser);
        mAlbumListAdapter.setTotalCount(totalCount);
        mAlbumListAdapter.notifyDataSetChanged();
    }

    private void deleteListItem(AlbumVOModel albumVOModel) {

        if(albumVOModel != null && mAlbumList != null) {

            boolean ret = mAlbumDBAdapter.deleteAlbum(albumVOModel.getAlbumId());
            if(ret) {
                mAlbumList.remove(albumVOModel);
                // Resets the offset to the number of rows still shown. For example, with 20 rows
                // loaded and one deleted, the next load-more starts at 19, so the row that moved
                // into that position is not skipped.
                m_search_off = mAlbumList.size();

                sendMsgToRefreshTotalCount();
            } else {
                showToast("删除失败了");
            }
        }
    }

    @Override
    public void onItemClickToDel(AlbumVOModel albumVOModel) {

        Log.d("AEPActivity", "onItemClickToDel");

        if(albumVOModel != null) {

            // Albums that report isBound are refused before any confirmation dialog is shown.
            if(albumVOModel.isBound()) {
                showToast("绑定的相册，无法删除了");
                return; // 绑定到的相册不能删除
            }

            final AlbumVOModel finalModel = albumVOModel;

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("提示");
            dlg.setMessage("是否删除该相册？");
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The deletion happens only after the user confirms.
                    deleteListItem(finalModel);
                }
            });

            dlg.setNegativeButton("取消", null);
            dlg.show();

        }

    }

    @Override
    public void onItemClickToView(AlbumVOModel albumVOModel) {

        Log.d("AEPActivity", "onItemClickToView");

        if(albumVOModel != null) {
            Intent it = new Intent(this, DocImageActivity.class);
            it.putExtra(EXTRA_ACTION_NAME, mActionState);
            it.putExtra(EXTRA_ALBUMD_ID, albumVOModel.getAlbumId());

            // In select mode, opening an album waits for DocImageActivity to return OK, then
            // returns this album as the selection.
            if(mActionState == ACTION_STATE_SELECT) {
                final AlbumVOModel retModel = albumVOModel;

                startForICompResult(it, new ICompForResult() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if(resultCode == Activity.RESULT_OK) {
                            onItemClickToSelected(retModel);
                        }
                    }
                });

            } else {
                startActivity(it);
            }

        }
    }

    @Override
    public void onItemClickToSelected(AlbumVOModel albumVOModel) {

        Log.d("AEPActivity", "onItemClickToSelected");

        if(albumVOModel != null) {
            // This Intent is used only as result data. The DocImageActivity component set on it is
            // never started from here.
            Intent data = new Intent(this, DocImageActivity.class);
            data.putExtra(EXTRA_ALBUM_NAME, albumVOModel.getAlbumName());
            data.putExtra(EXTRA_ALBUMD_ID, albumVOModel.getAlbumId());

            // Builds the same "param" JSON form as the create-album path, here from the album name
            // and id.
            Bundle bundle = data.getExtras();
            Set<String> set = bundle.keySet();
            try {
                JSONObject jsObject = new JSONObject();
                for(String key : set) {
                    jsObject.put(key, bundle.get(key));
                }
                data.putExtra("param", jsObject.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }

            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
    
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (UPDATE_ACTION.equals(action)) {
				Log.w("AEPActivity", "@@##receive update action!");
		        // Restarts at the first page. mSearchKey is kept, unlike the create-album path,
		        // which clears it.
		        m_search_off = 0;
				AsyncLoadTask task = new AsyncLoadTask();
		        task.execute(AsyncLoadTask.TASK_TYPE_SEARCH_ALBUM_BY_NAME);
			}
		}
	};

}
