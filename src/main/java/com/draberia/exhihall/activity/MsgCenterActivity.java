/*
 * Shows push messages stored in a local database on a sliding-menu screen with four lists: all,
 * task, remind and notice. The left menu's text buttons pick an index into mMsgSets and flip the
 * ViewFlipper to the matching child. Each MsgSet owns a ListView, a MsgAdapter and four
 * MsgRunnable jobs, which MsgAsyncTask runs with queryList on a worker thread and onPostResult on
 * the main thread. The shared mMsgCenterState switches every adapter between plain viewing and
 * checkbox selection for deleting or marking messages read. initViews must run before initList,
 * because MsgSet constructors look up views inside layout_right_view.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.exhihall.pushMsg.PushMsgDBHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.baoxian.xmpp.app.BWPushMessage;

public class MsgCenterActivity extends BaseActivity {
	/** TAG for debug. */
	public static final String TAG = "MsgCenterActivity";

	private static final int SPEED = 30;
	SlidingMenu menu;
	View layout_left_view;
	View layout_right_view;

	private ImageButton btnHelp;
	private TextView mTextViewAll;
	private TextView mTextViewRemaind;
	private TextView mTextViewNotice;
	private TextView mTextViewTask;
	private String name;
	private String zoneid;
	private boolean hasMeasured = false;
	private int MAX_WIDTH = 0;
	/**
	 * Values of mMsgCenterState. STATE_OK hides checkboxes and clears the selection on each row
	 * bind. STATE_DELTE shows checkboxes plus the delete confirm bar. STATE_READED shows
	 * checkboxes plus the mark-read bar.
	 */
	private static final int STATE_OK = 0;
	private static final int STATE_DELTE = 1;
	private static final int STATE_READED = 2;
	private int mMsgCenterState;
	/**
	 * Indexed 0 all, 1 task, 2 remind, 3 notice. These indexes must match the ViewFlipper child
	 * order, because onClickMenuBtn passes the same index to setDisplayedChild.
	 */
	private MsgSet[] mMsgSets;
	/**
	 * The list that the confirm/cancel buttons and popup menu act on. It stays 0, the all list,
	 * until a menu button is clicked.
	 */
	private int mCurrentIndex;
	PushMsgDBHelper dbHelper;
	Animation mInAnim;
	Animation mOutAnim;
	int index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initViews, because initViews looks up the sliding
		// menu and the header with findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_ui);
		initViews();
		initList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does not finish this screen. It starts the home screen by its action with
	 * FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task, the activities above it,
	 * this one included, are closed.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("com.draberia.action.fhbx.InsuranceHome");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private View initLeft() {
		// Inflated with no parent because SlidingMenu.setMenu attaches it. All four category views
		// share onClickListener, and onClickMenuBtn tells them apart by view id.
		layout_left_view = LayoutInflater.from(this).inflate(
				R.layout.msg_center_left_layout, null);
		mTextViewAll = (TextView) layout_left_view.findViewById(R.id.btn_all);
		mTextViewAll.setOnClickListener(onClickListener);
		mTextViewRemaind = (TextView) layout_left_view.findViewById(R.id.btn_remaind);
		mTextViewRemaind.setOnClickListener(onClickListener);
		mTextViewTask = (TextView) layout_left_view.findViewById(R.id.btn_task);
		mTextViewTask.setOnClickListener(onClickListener);
		mTextViewNotice = (TextView) layout_left_view
				.findViewById(R.id.btn_notice);
		mTextViewNotice.setOnClickListener(onClickListener);
		return layout_left_view;
	}

	private View initRight() {
		layout_right_view = LayoutInflater.from(this).inflate(
				R.layout.msg_center_right_layout, null);
		return layout_right_view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onClickMenuBtn(v);
		}
	};

	protected void initViews() {
		menu = (SlidingMenu) this.findViewById(R.id.slidingmenulayout);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		menu.setFadeDegree(0.035f);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffset(100);
		menu.setBehindWidth(200);
		menu.setAnimationCacheEnabled(true);

		// The menu and content views must be set here before initList, because MsgSet constructors
		// search layout_right_view for their ListView and ProgressBar.
		menu.setMenu(initLeft());
		menu.setContent(initRight());
		setHeaderInfo(this);
		findViewById(R.id.ll_my_msg).setSelected(true);

		mMsgCenterState = STATE_OK;
		dbHelper = new PushMsgDBHelper(this);

		mInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);

	}

	private void initList() {
		// Each set is built with its list view id and the type string passed to the database query
		// as the message filter.
		mMsgSets = new MsgSet[4];
		mMsgSets[0] = new MsgSet(R.id.list_msg_all, "all");
		mMsgSets[0].setProgressBarResId(R.id.pb_msg_all);

		mMsgSets[1] = new MsgSet(R.id.list_msg_task, "Task");
		mMsgSets[1].setProgressBarResId(R.id.pb_msg_task);

		mMsgSets[2] = new MsgSet(R.id.list_msg_remind, "Remind");
		mMsgSets[2].setProgressBarResId(R.id.pb_msg_remind);

		mMsgSets[3] = new MsgSet(R.id.list_msg_notice, "Notice");
		mMsgSets[3].setProgressBarResId(R.id.pb_msg_notice);

		Runnable initRunnable = new Runnable() {
            public void run() {
            	mMsgSets[0].initLoadListItem();
            }
		};
		// Only the all list loads up front, 200 ms later on the main thread. The other lists load
		// the first time their menu button is chosen.
		new Handler().postDelayed(initRunnable, 200);
		
		Button btn_del_ok = (Button) this.findViewById(R.id.btn_del_ok);
		btn_del_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				queryDeleteMsg();
			}
		});

		Button btn_readed_ok = (Button) this.findViewById(R.id.btn_readed_ok);
		btn_readed_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				querySetReadedMsg();
			}
		});

		// Cancelling returns to STATE_OK and rebinds rows. That hides the checkboxes and the
		// action bar, and each STATE_OK bind also empties the selection table.
		Button btn_del_cancel = (Button) this.findViewById(R.id.btn_del_cancel);
		btn_del_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMsgCenterState = STATE_OK;
				mMsgSets[mCurrentIndex].notifyDataChanged();
			}
		});

		Button btn_readed_cancel = (Button) this
				.findViewById(R.id.btn_readed_cancel);
		btn_readed_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMsgCenterState = STATE_OK;
				mMsgSets[mCurrentIndex].notifyDataChanged();
			}
		});
	}

	// click event listner.
	public void onClickMenuBtn(View v) {
		// Maps the clicked id to a set index: all=0, task=1, remind=2, notice=3. For example,
		// btn_remaind gives 2, shows flipper child 2 and loads mMsgSets[2]. For any other id the
		// flipper change and the load are skipped.
		ViewFlipper fliper = (ViewFlipper) layout_right_view
				.findViewById(R.id.l_viewflipper);
		index = -1;
		if (v.getId() == R.id.btn_all) {
			index = 0;
			selectedState(R.id.btn_all);
		} else if (v.getId() == R.id.btn_remaind) {
			index = 2;
			selectedState(R.id.btn_remaind);
		} else if (v.getId() == R.id.btn_task) {
			index = 1;
			selectedState(R.id.btn_task);
		} else if (v.getId() == R.id.btn_notice) {
			index = 3;
			selectedState(R.id.btn_notice);
		}
		mCurrentIndex = index;
		v.setSelected(true);
		if (index >= 0 && index < mMsgSets.length) {
			fliper.setDisplayedChild(index);
			mMsgSets[index].initLoadListItem();
		}

		// Toggles the sliding menu through a posted runnable rather than directly inside this
		// click handler.
		hander.post(new Runnable() {
			public void run() {
				menu.toggle();
			}
		});
	}

	/**
	 * Asks for confirmation only when something is selected; an empty selection just shows a
	 * toast. On confirm the current set deletes in the background and then reloads. Every other
	 * set is flagged so its next initLoadListItem reloads it, since the same messages can appear
	 * in the all list and in a category list.
	 */
	private void queryDeleteMsg() {
		MsgAdapter adapter = mMsgSets[mCurrentIndex].mMsgAdapter;
		String[] selectedIndexs = adapter.getSelectedItemIndexs();
		if (selectedIndexs != null && selectedIndexs.length != 0) {
			AlertDialog.Builder dg = new AlertDialog.Builder(this);
			dg.setTitle("提示");
			dg.setMessage("是否确认删除选择的消息？");
			dg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMsgSets[mCurrentIndex].deleteSelectedItems();
					for (int i = 0; i < mMsgSets.length; ++i) {
						if (i != mCurrentIndex) {
							mMsgSets[i].setIsRefresh(true);
						}
					}
				}
			});
			dg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dg.show();
		} else {
			showToast("选择列表为空！");
		}
	}

	/**
	 * Same flow as queryDeleteMsg, but the current set marks the selected messages as state 2 in
	 * the database and then reloads with refreshList.
	 */
	private void querySetReadedMsg() {
		MsgAdapter adapter = mMsgSets[mCurrentIndex].mMsgAdapter;
		String[] selectedIndexs = adapter.getSelectedItemIndexs();
		if (selectedIndexs != null && selectedIndexs.length != 0) {
			AlertDialog.Builder dg = new AlertDialog.Builder(this);
			dg.setTitle("提示");
			dg.setMessage("是否确认设置选择的消息为已读？");
			dg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMsgSets[mCurrentIndex].setReadedSelectedItems();
					for (int i = 0; i < mMsgSets.length; ++i) {
						if (i != mCurrentIndex) {
							mMsgSets[i].setIsRefresh(true);
						}
					}
				}
			});
			dg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dg.show();
		} else {
			showToast("选择列表为空！");
		}
	}

	@Override
	public int getMenuResorce() {
		return R.menu.msg_menu;
	}
	

	/**
	 * Choosing read or delete only switches the mode and rebinds the current list. The checkboxes
	 * and matching bar appear, and the action itself waits for the bar's confirm button. Unknown
	 * ids return false so the caller can handle them.
	 */
	@Override
	public boolean onPopupMenuClick(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		if (id == R.id.readed_msg) {
			mMsgCenterState = STATE_READED;
			mMsgSets[mCurrentIndex].notifyDataChanged();
		} else if (id == R.id.delete_msg) {
			mMsgCenterState = STATE_DELTE;
			mMsgSets[mCurrentIndex].notifyDataChanged();
		} else if (id == R.id.call_customer_services) {
			callCustomerServices();
		} else if (id == R.id.check_net) {
			checkNetworkState();
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void selectedState(int id) {
		// All four backgrounds are reset first so only one item looks selected. An id outside the
		// four leaves none highlighted.
		mTextViewNotice.setBackgroundResource(R.drawable.policedetail_menu);
		mTextViewAll.setBackgroundResource(R.drawable.policedetail_menu);
		mTextViewRemaind.setBackgroundResource(R.drawable.policedetail_menu);
		mTextViewTask.setBackgroundResource(R.drawable.policedetail_menu);
		if (id == R.id.btn_all) {
			mTextViewAll.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.btn_remaind) {
			mTextViewRemaind
					.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.btn_task) {
			mTextViewTask
					.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.btn_notice) {
			mTextViewNotice
					.setBackgroundResource(R.drawable.policedetail_selected);
		}
	}

	/**
	 * Binds a set's messages plus one trailing footer row that loads the next page. mItemList is
	 * the same LinkedList the MsgSet fills, so notifyDataSetChanged is enough after the set
	 * changes it.
	 */
	public class MsgAdapter extends BaseAdapter {
		LinkedList<BWPushMessage> mItemList;
		BWPushMessage pushMsg;
		/**
		 * Selected rows, keyed and valued by the checkbox tag "bizId:msgType". As a table, it
		 * keeps each tag once even when a checkbox is checked again.
		 */
		Hashtable<String, String> mHashTable;
		Map<Integer, Boolean> checkState;

		public MsgAdapter(LinkedList<BWPushMessage> list) {
			mItemList = list;
			mHashTable = new Hashtable<String, String>();
			checkState = new HashMap<Integer, Boolean>();

			for (int i = 0; i < list.size() + 1; i++) {
				checkState.put(i, false);
			}
		}

		/**
		 * Returns the selected tags in the table's enumeration order, not list order. With nothing
		 * selected it returns an empty array.
		 */
		public String[] getSelectedItemIndexs() {
			String[] ret = new String[mHashTable.size()];
			Enumeration<String> enumer = mHashTable.elements();
			int index = 0;
			while (enumer.hasMoreElements()) {
				String value = enumer.nextElement();
				ret[index] = value;
				index++;
			}
			return ret;
		}

		/**
		 * One more than the message count, to make room for the footer. For example, 15 messages
		 * give 16 rows, and row 15 is the footer. An empty list still shows the footer alone.
		 */
		public int getCount() {
			if (mItemList == null && mItemList.size() == 0) {
				return 0;
			} else {
				return mItemList.size() + 1;
			}
		}

		public Object getItem(int position) {
			return mItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Keeps mHashTable in step with each checkbox, using the tag that getView stored on it.
		 */
		CompoundButton.OnCheckedChangeListener checkedListner = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String tag = (String) buttonView.getTag();
				if (isChecked) {
					Log.d(TAG, "Put   " + tag);
					mHashTable.put(tag, tag);
				} else {
					Log.d(TAG, "Remove   " + tag);
					mHashTable.remove(tag);
				}
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// The last row is a newly inflated footer tagged "btn_search_more". The item-click
			// listener looks for that string to load more.
			if (position == getCount() - 1) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				view = inflater.inflate(R.layout.listfooter_more, null);
				view.setTag("btn_search_more");

			} else {
				// view starts as null here, so each message row gets a newly inflated layout and a
				// new holder.
				if (view == null
						|| !(view.getId() == R.id.newitem_layout)) {
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					view = inflater.inflate(R.layout.msg_item_row, null);
					holder = new ViewHolder();
					holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
					holder.tvFrom = (TextView) view.findViewById(R.id.tv_brief);
					holder.imgIcon = (ImageView) view
							.findViewById(R.id.img_icon);
					holder.tvDateTime = (TextView) view
							.findViewById(R.id.tv_datetime);
					holder.cbCheckBox = (CheckBox) view
							.findViewById(R.id.cb_checkbox);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				pushMsg = mItemList.get(position);
				holder.tvTitle.setText(pushMsg.getMsgTitle());
				String content = pushMsg.getMsgText();
				if (content != null && content.length() > 30) {
					content.substring(0, 30);
				}
				if (pushMsg.getMsgText() != null) {
					holder.tvFrom.setText(pushMsg.getMsgText());
				}
				// 2 is the state this class writes when a message is read, so such rows get the
				// old-message icon.
				if (pushMsg.getMsgState() == 2) {
					holder.imgIcon.setImageResource(R.drawable.icon_msg_old);
				} else {
					holder.imgIcon.setImageResource(R.drawable.icon_msg_new);
				}

				// Both action bars belong to the activity layout, not the row. Each bind hides
				// both, then the mode check below shows the one for the current mode.
				View l_del_menu = findViewById(R.id.l_del_menu);
				View l_readed_menu = findViewById(R.id.l_readed_menu);
				holder.tvDateTime.setText(pushMsg.getMsgDate());
				l_del_menu.setVisibility(View.GONE);
				l_readed_menu.setVisibility(View.GONE);

				// The tag identifies a message by business id and type, and the delete and
				// mark-read jobs split it back apart at ":".
				String tag = pushMsg.getBizId() + ":" + pushMsg.getMsgType();
				holder.cbCheckBox.setTag(tag);
				// The checkbox is reset before this new row has a listener, so the reset leaves
				// the table alone. Rechecking it from the table then fires the listener, which
				// puts the same tag again.
				holder.cbCheckBox.setChecked(false);
				holder.cbCheckBox.setOnCheckedChangeListener(checkedListner);

				if (mHashTable.containsKey(tag)) {
					holder.cbCheckBox.setChecked(true);
				}

				// In view mode every bind empties the selection, so leaving a selection mode
				// discards what was checked.
				if (mMsgCenterState == STATE_OK) {
					mHashTable.clear();
					holder.cbCheckBox.setVisibility(View.GONE);
					holder.cbCheckBox.setChecked(false);
				} else if (mMsgCenterState == STATE_DELTE) {
					holder.cbCheckBox.setVisibility(View.VISIBLE);
					l_del_menu.setVisibility(View.VISIBLE);

				} else if (mMsgCenterState == STATE_READED) {
					holder.cbCheckBox.setVisibility(View.VISIBLE);
					l_readed_menu.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	public class ViewHolder {
		ImageView imgIcon;
		CheckBox cbCheckBox;
		TextView tvTitle;
		TextView tvFrom;
		TextView tvDateTime;
	}

	/**
	 * One category tab: its ListView, progress bar, loaded items, paging offset and the background
	 * jobs that read and write the database for it. mIsInit turns true when the first page
	 * arrives. mIsRefresh marks the list stale after another tab changed shared messages.
	 */
	class MsgSet {
		private final int MAX_ONCE_LOAD_COUNT = 15;
		int mOffset = 0;
		/**
		 * Row limit for the database query. It is normally 15, but refreshList sets it to the
		 * number already loaded, so a reload brings back that many rows.
		 */
		int max_count = MAX_ONCE_LOAD_COUNT;
		ListView mListView;
		ProgressBar mProgressBar;
		String mMsgType;
		LinkedList<BWPushMessage> mListItems;
		MsgAdapter mMsgAdapter;
		boolean mIsInit;
		MsgRunnable mMsgAddMoreItemRunnable;
		MsgRunnable mMsgInitRunnable;
		boolean mIsRefresh;
		MsgRunnable mDelMsgRunnable;
		MsgRunnable mSetReadedMsgRunnable;

		public MsgSet(int listViewID, String msgType) {
			mListView = (ListView) layout_right_view.findViewById(listViewID);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object tag = view.getTag();

					// Only the footer carries a String tag; message rows carry a ViewHolder, which
					// sends them to the else branch.
					if (tag != null && tag instanceof String) {
						if (((String) tag).equals("btn_search_more"))
							addMoreItem();
						Log.d("ItemClick", "Load more" + tag);
					} else {
						// The footer is the last row, so a message row's position is also its
						// index in mListItems.
						BWPushMessage msg = mListItems.get(position);						
						// An unread message is marked read in memory and in the database, here on
						// the main thread, before its detail screen opens.
						if (msg.getMsgState() != 2) {
							msg.setMsgState(2);
							mMsgAdapter.notifyDataSetChanged();
							setReadedMsgByDB(msg.getBizId(), msg.getMsgType(), 2);
						}
						viewMsgDetailOneBizId(msg);
					}
				}
			});

			mMsgType = msgType;
			mListItems = new LinkedList<BWPushMessage>();
			mMsgAdapter = new MsgAdapter(mListItems);
			mListView.setAdapter(mMsgAdapter);

			// Loads the next page from mOffset and resets max_count to 15, so the page after a
			// refresh is normal size. For example, with 15 loaded it asks for 15 rows starting at
			// offset 15. An empty result only shows a toast.
			mMsgAddMoreItemRunnable = new MsgRunnable() {

				@Override
				public List<BWPushMessage> queryList() {
					max_count = MAX_ONCE_LOAD_COUNT;
					List<BWPushMessage> listMsg = queryByDB(mMsgType, mOffset);
					return listMsg;
				}

				@Override
				public void onPostResult(List<BWPushMessage> result) {
					if (result != null && result.size() > 0) {
						mListItems.addAll(result);
						mOffset += result.size();
						mMsgAdapter.notifyDataSetChanged();
					} else {
						showToast("没有更多消息了！");
					}
				}
			};

			// Initial load. queryList restarts at offset 0 and returns the screen to view mode.
			// onPostResult fades the list in, hides the progress bar, appends the rows, advances
			// mOffset and sets mIsInit.
			mMsgInitRunnable = new MsgRunnable() {

				@Override
				public List<BWPushMessage> queryList() {
					mOffset = 0;
					List<BWPushMessage> listMsg = queryByDB(mMsgType, mOffset);
					mMsgCenterState = STATE_OK;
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

					if (result.size() > 0) {
						mListItems.addAll(result);
						mOffset += result.size();
					} else {
						showToast("查询的数据为空");
					}
					mMsgAdapter.notifyDataSetChanged();
					mIsInit = true;
				}
			};

			// Deletes each selected message by splitting its tag into bizId and msgType. It
			// returns null because onPostResult reloads from the database after clearing mIsInit.
			mDelMsgRunnable = new MsgRunnable() {

				@Override
				public List<BWPushMessage> queryList() {
					String[] bizIds = mMsgAdapter.getSelectedItemIndexs();
					if (bizIds != null) {
						int delCount = 0;
						for (int i = 0; i < bizIds.length; ++i) {
							String[] tags = bizIds[i].split(":");
							String bizId = tags[0];
							String msgType = tags[1];
							if (deleteMsgByDB(bizId, msgType)) {
								delCount++;
							}
						}
					}
					return null;
				}

				@Override
				public void onPostResult(List<BWPushMessage> result) {
					mIsInit = false;
					initLoadListItem();
				}
			};

			// Writes state 2 for each selected message, then returns to view mode. refreshList
			// then reloads as many rows as were shown.
			mSetReadedMsgRunnable = new MsgRunnable() {

				@Override
				public List<BWPushMessage> queryList() {
					String[] bizIds = mMsgAdapter.getSelectedItemIndexs();
					if (bizIds != null) {
						for (int i = 0; i < bizIds.length; ++i) {
							String[] tags = bizIds[i].split(":");
							String bizId = tags[0];
							String msgType = tags[1];
							setReadedMsgByDB(bizId, msgType, 2);
						}
					}
					return null;
				}

				@Override
				public void onPostResult(List<BWPushMessage> result) {
					mMsgCenterState = STATE_OK;
					refreshList();
				}
			};

			mIsRefresh = false;
		}

		public void viewMsgDetailOneBizId(BWPushMessage msg) {
			if (msg == null) {
				showToast("消息详情参数错误,请重试");
			} else {
				Log.i(TAG, "查看业务跟踪号下面的消息内容：" + msg.toString());
				// Passes the whole message under "msg" along with its main fields as separate
				// extras for the detail screen.
				Intent notificationIntent = new Intent(MsgCenterActivity.this,
						ViewMessageOneBizIdActivity.class);
				notificationIntent.putExtra("msg", msg);
				notificationIntent.putExtra("taskType", msg.getTaskType());
				notificationIntent.putExtra("msgType", msg.getMsgType());
				notificationIntent.putExtra("bizId", msg.getBizId());
				notificationIntent.putExtra("content", msg.getMsgText());
				notificationIntent.putExtra("bizStatus", msg.getBizStatus());
				notificationIntent.putExtra("msgSender", msg.getMsgSender());
				notificationIntent.putExtra("enablePay", msg.getEnablePay());
				startActivity(notificationIntent);
			}
		}

		public void setProgressBarResId(int resId) {
			mProgressBar = (ProgressBar) layout_right_view.findViewById(resId);
		}

		public void notifyDataChanged() {
			mMsgAdapter.notifyDataSetChanged();
		}

		public void initLoadListItem() {
			// The first call clears the list and starts the initial load. mIsInit turns true only
			// when that load's result arrives. Later calls do nothing unless another tab set
			// mIsRefresh; then refreshList reloads.
			if (!mIsInit) {
				mIsRefresh = false;
				mListItems.clear();
				mOffset = 0;
				max_count = MAX_ONCE_LOAD_COUNT;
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

		public void refreshList() {
			// Reloads the same number of rows in one query. For example, with 30 items shown,
			// max_count becomes 30 and offset 0, so rows 0 to 29 come back.
			max_count = mListItems.size();
			mOffset = 0;
			mListItems.clear();
			if (mMsgInitRunnable != null) {
				MsgAsyncTask task = new MsgAsyncTask();
				task.execute(mMsgInitRunnable);
			}
		}

		public void setIsRefresh(boolean mIsRefresh) {
			this.mIsRefresh = mIsRefresh;
		}

		public void deleteSelectedItems() {
			MsgAsyncTask task = new MsgAsyncTask();
			task.execute(mDelMsgRunnable);
		}

		public void setReadedSelectedItems() {
			MsgAsyncTask task = new MsgAsyncTask();
			task.execute(mSetReadedMsgRunnable);
		}

		public void reFresh() {
			// Forces a full first-page reload by clearing mIsInit before calling initLoadListItem.
			mListItems.clear();
			mOffset = 0;
			mIsInit = false;
			initLoadListItem();
		}

		public void addMoreItem() {
			// A new task per call, because an AsyncTask instance can be executed only once.
			if (mMsgAddMoreItemRunnable != null) {
				MsgAsyncTask task = new MsgAsyncTask();
				task.execute(mMsgAddMoreItemRunnable);
			}
		}

		List<BWPushMessage> queryByDB(String msgType, int offset) {
			// Messages are filtered by the username saved in preferences, with "" when none is
			// saved, and limited to max_count rows from offset.
			String userName = getAEPSharedPreferences().getString("username",
					"");
			List<BWPushMessage> messages = dbHelper.getScrollData(msgType,
					offset, max_count, userName);
			return messages;
		}

		boolean deleteMsgByDB(String bizId, String msgType) {
			// A -1 result from the helper counts as failure; any other value counts as success.
			return dbHelper.deleteMsg(bizId, msgType) != -1;
		}
		
		boolean setReadedMsgByDB(String bizId, String msgType, int msgState) {
			return dbHelper.updateMsgState(bizId, msgType, msgState) != -1;
		}
	}

	/**
	 * Splits a job between queryList, run on a worker thread, and onPostResult, run on the main
	 * thread with queryList's result.
	 */
	public interface MsgRunnable {
		List<BWPushMessage> queryList();

		void onPostResult(List<BWPushMessage> result);
	}

	public class MsgAsyncTask extends
			AsyncTask<MsgRunnable, Integer, List<BWPushMessage>> {
		private MsgRunnable mMsgRunnable;

		@Override
		protected List<BWPushMessage> doInBackground(MsgRunnable... params) {
			if (params != null) {
				mMsgRunnable = params[0];
			}
			List<BWPushMessage> result = mMsgRunnable.queryList();
			return result;
		}

		@Override
		protected void onPostExecute(List<BWPushMessage> result) {
			// 更新ListView...
			mMsgRunnable.onPostResult(result);
		}
	}
}
