/*
 * Shows every stored push message for one business ID and sends the user onward from a single
 * action button. onCreate reads the message, the IDs, the task type, the sender and the pay flag
 * from the launching Intent. initList then wires the views and starts a MsgAsyncTask, which runs
 * the MsgRunnable's queryList off the main thread and passes the list to onPostResult;
 * onPostResult fills mListItems for MsgAdapter. A button click goes to payment when enablePay is
 * "true", and otherwise to a login screen or, by task type, to a preliminary quote, an order
 * detail or a generic detail screen.
 */
package com.draberia.exhihall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.zzb.ZZBConfig;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.exhihall.pushMsg.PushMsgDBHelper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.baoxian.xmpp.app.BWPushMessage;

@SuppressLint("WorldWriteableFiles")
public class ViewMessageOneBizIdActivity extends BaseActivity {

    private static final String TAG = ViewMessageOneBizIdActivity.class
            .getSimpleName();

    /**
     * Row views cached on each inflated item through setTag, so getView can skip findViewById when
     * a row is reused.
     */
    public static class ViewHolder {
        TextView tvDateTime;
        TextView tvTitle;
        TextView tvFrom;
    }

    private MsgRunnable mMsgInitRunnable;
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Set only when a query returns a non-empty list; while it is false, initLoadListItem starts a
     * fresh query.
     */
    private boolean mIsInit;
    /**
     * Backing list shared by onPostResult, which appends to it, and MsgAdapter, which reads it; it
     * is cleared before each query.
     */
    private List<BWPushMessage> mListItems;
    private PushMsgDBHelper dbHelper;

    private String mMsgType;
    private String bizId;
    private String content;

    /**
     * Filled only by setPersonNameAndPlateNumber from the parsed content text; stays null if
     * content is null or empty.
     */
    private String plateNumber;
    private String personName;

    private Button mMessageBtn;

    private String mTaskType;
    private String msgSender;

    private String bizStatus;

    /**
     * Stays null when the "msg" extra is missing or is not a BWPushMessage; the pay path then
     * shows an error toast instead of starting payment.
     */
    BWPushMessage mBWPushMessage;

    String enablePay = null;

    private MsgAdapter mMsgAdapter;

    /* 动画 */
    private Animation mInAnim;
    private Animation mOutAnim;
    boolean mIsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_msg_one_bizid);

        Intent i = getIntent();
        Serializable obj = i.getSerializableExtra("msg");
        if (obj != null && obj instanceof BWPushMessage) {
            mBWPushMessage = (BWPushMessage) obj;
        }
        mTaskType = i.getStringExtra("taskType");
        mMsgType = i.getStringExtra("msgType");
        bizId = i.getStringExtra("bizId");
        bizStatus = i.getStringExtra("bizStatus");
        content = i.getStringExtra("content");
        msgSender = i.getStringExtra("msgSender");
        enablePay = i.getStringExtra("enablePay");

        dbHelper = new PushMsgDBHelper(this);
        mListItems = new LinkedList<BWPushMessage>();
        // Loaded once and reused each time results arrive: the list fades in and the progress bar
        // fades out.
        mInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        initList();

    }

    private void initList() {
        mListView = (ListView) findViewById(R.id.list_msg_one_bizid);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_msg_one_bizid);
        mMessageBtn = (Button) findViewById(R.id.btn_handle_msg_one_bizid);

        // For this one sender name the button appears only when the pay flag is the string "true";
        // for every other sender, including a null one, it is always visible.
        if ("去哪保".equals(msgSender)) {
            if ("true".equals(enablePay)) {
                mMessageBtn.setVisibility(View.VISIBLE);
            } else {
                mMessageBtn.setVisibility(View.GONE);
            }
        } else {
            mMessageBtn.setVisibility(View.VISIBLE);
        }

        // The runnable reads mMsgType and bizId when the task runs, so both must already be set
        // from the Intent before initList is called.
        mMsgInitRunnable = new MsgRunnable() {

            @Override
            public List<BWPushMessage> queryList() {
                List<BWPushMessage> listMsg = queryByDB(mMsgType, bizId);
                return listMsg;
            }

            @Override
            public void onPostResult(List<BWPushMessage> result) {
                mListView.setVisibility(View.VISIBLE);
                mListView.startAnimation(mInAnim);
                if (mProgressBar != null) {
                    mProgressBar.startAnimation(mOutAnim);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                // An empty result leaves mIsInit false and only shows a toast, so a later
                // initLoadListItem call queries again.
                if (result.size() > 0) {
                    mListItems.addAll(result);
                    mMsgAdapter.notifyDataSetChanged();
                    mIsInit = true;
                } else {
                    showToast("查询的数据为空");
                }
            }

        };
        // The task starts before the adapter exists. This works because onPostExecute runs later
        // on the main thread, after initList has returned and mMsgAdapter has been set.
        initLoadListItem();
        mMsgAdapter = new MsgAdapter();
        mListView.setAdapter(mMsgAdapter);

        mMessageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickHanldeMsg();
            }
        });
    }

    public void onClickHanldeMsg() {
        // Payment takes precedence: with enablePay "true" the method returns here, whatever the
        // login state or task type.
        if ("true".equals(enablePay)) {
            if (mBWPushMessage == null) {
                Toast.makeText(this, "支付信息有误", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(ViewMessageOneBizIdActivity.this,
                        QunabaoPayActivity.class);
                intent.putExtra("msg", mBWPushMessage);
                startActivity(intent);
            }
            return;
        }

        if (bizId != null) {
            boolean bIsLogin = isLogin();
            if (bIsLogin) {
                // When the user is logged in but no task type was passed, the click does nothing.
                if (mTaskType != null) {
                    if ("VERIFY".equals(mTaskType)) {
                        goPreliminary(bizId);
                    } else if ("UNDERWRITE".equals(mTaskType)
                            || "DISTRIBUTE".equals(mTaskType)) {
                        goOrderDetail(bizId);
                    } else {
                        goDetail(bizId);
                    }
                }
            } else {
                goLogin(bizId);
            }
        } else {
            showDialog("查看消息出错，消息类型:" + mMsgType + "  单方保价ID:" + bizId);
        }
    }

    public void goPreliminary(String multiQuoteId) {
        Intent sintent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
        // Parses content into personName and plateNumber before they are copied into the extras;
        // either may still be null if content was null or empty.
        setPersonNameAndPlateNumber(content);
        sintent.putExtra("personName", personName);
        sintent.putExtra("plateNumber", plateNumber);
        sintent.putExtra("multiQuoteId", multiQuoteId);
        sintent.putExtra("romote", false);
        startActivity(sintent);
    }

    public void goOrderDetail(String EnquiryId) {
        Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
        intent.putExtra("EnquiryId", EnquiryId);
        startActivity(intent);
    }

    /**
     * Takes the text between the first full-width opening and closing parentheses, splits it on
     * full-width commas and keeps what follows the full-width colon in the first two parts.
     * Example: "x（a：1，b：2）" gives plateNumber "1" and personName "2". A missing closing
     * parenthesis or too few parts throws inside the try, and both fields become empty strings.
     */
    private void setPersonNameAndPlateNumber(String content) {
        if (content == null || content.length() <= 0) {
            return;
        }
        try {
            String contents = content.substring(content.indexOf("（") + 1,
                    content.indexOf("）"));
            String[] infos = contents.split("，");
            plateNumber = infos[0].split("：")[1];
            personName = infos[1].split("：")[1];
        } catch (Exception e) {
            e.printStackTrace();
            plateNumber = "";
            personName = "";
        }
    }

    /**
     * Reads the current username from the package-named preferences, defaulting to an empty
     * string, and asks the database helper for the messages that match both the business ID and
     * that user.
     */
    List<BWPushMessage> queryByDB(String type, String query_bizid) {
        SharedPreferences preferences = getAEPSharedPreferences(this);
        String username = preferences.getString("username", "");
        List<BWPushMessage> list = dbHelper.getScrollData(query_bizid,
                username);
        return list;
    }

    @SuppressLint("WorldWriteableFiles")
    public SharedPreferences getAEPSharedPreferences(Context context) {
        SharedPreferences result = null;
        if (context != null) {
            result = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
        }
        return result;
    }

    @SuppressLint("WorldWriteableFiles")
    public void initLoadListItem() {
        // Skipped once mIsInit is true, so repeated calls do not reload a list that already holds
        // data.
        if (!mIsInit) {
            mListItems.clear();
            if (mMsgInitRunnable != null) {
                MsgAsyncTask task = new MsgAsyncTask();
                task.execute(mMsgInitRunnable);
            }
        }

        if (mIsRefresh) {
            mIsRefresh = false;
            refreshList();
        }
    }

    /**
     * Unlike initLoadListItem, this always clears the list and queries again, whatever the value
     * of mIsInit.
     */
    public void refreshList() {
        mListItems.clear();
        if (mMsgInitRunnable != null) {
            MsgAsyncTask task = new MsgAsyncTask();
            task.execute(mMsgInitRunnable);
        }
    }

    /**
     * AsyncTask allows only one execute per instance, so every caller creates a new task each
     * time.
     */
    public class MsgAsyncTask extends AsyncTask<MsgRunnable, Integer, List<BWPushMessage>> {

        private MsgRunnable mMsgRunnable;

        @Override
        protected List<BWPushMessage> doInBackground(MsgRunnable... params) {
            if (params != null) {
                mMsgRunnable = params[0];
            }
            return mMsgRunnable.queryList();
        }

        @Override
        protected void onPostExecute(List<BWPushMessage> result) {
            // Runs on the main thread, so onPostResult may update the views and the adapter.
            mMsgRunnable.onPostResult(result);
        }

    }

    public interface MsgRunnable {
        /**
         * 查询数据列表
         */
        List<BWPushMessage> queryList();

        /**
         * 异步执行的结果回调
         */
        void onPostResult(List<BWPushMessage> result);
    }

    public class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns the size of mListItems, which is zero until the first non-empty query result
            // is added.
            return mListItems != null && mListItems.size() == 0 ? 0
                    : mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, so an ID changes when the list is cleared and reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only when its ID matches the row layout; any other view is
            // replaced by a fresh inflation with its own holder.
            if (convertView == null
                    || convertView.getId() != R.id.newitem_layout) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.msg_item_one_biz, null);
                holder = new ViewHolder();
                holder.tvDateTime = (TextView) convertView
                        .findViewById(R.id.tv_datetime_one_bizid);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title_one_bizid);
                holder.tvFrom = (TextView) convertView
                        .findViewById(R.id.tv_brief_one_bizid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BWPushMessage item = (BWPushMessage) mListItems.get(position);
            holder.tvDateTime.setText(item.getMsgDate());
            holder.tvTitle.setText(item.getMsgTitle());
            // Null message text leaves the third field unchanged.
            if (item.getMsgText() != null) {
                holder.tvFrom.setText(item.getMsgText());
            }
            return convertView;
        }

    }

    private boolean isLogin() {
        // Login state is an int flag in ZZBConfig; only 1 counts as logged in, and a missing key
        // reads as 0.
        int islogin = ZZBConfig.getInstance(ViewMessageOneBizIdActivity.this).getInt("isLogin", 0);
        if (islogin == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void goLogin(String query_bizid) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Sends "msgLogin" as the string "true" together with the business ID to the login screen.
        intent.putExtra("msgLogin", "true");
        intent.putExtra("bizId", query_bizid);
        startActivity(intent);
    }

}
