/*
 * Keeps a spinner of stored insurance-config schemes in step with the form in
 * InsureConfigFragment2. The spinner is found in the fragment's view, while the save and delete
 * buttons are found in the activity. init loads the list from the database, restores the scheme
 * named under last_SelInsureConfig in ZZBConfig, and registers for the fragment's item callbacks.
 * Selecting a scheme pushes its JSON into the form, sets button visibility by type and starts a
 * one-second timer; form changes after that move the spinner to a single entry of type "new"
 * holding the edited values. After such a move, choosing a non-zero item value also ticks that
 * item's NCF box.
 */
package com.draberia.aep.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.altalix.insforms.BaseInsureConfig;
import com.altalix.insforms.OnInsInsureItemChangListener;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.db.InsInsureConfigDbHelper;
import com.draberia.aep.fragment.InsureConfigFragment2;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础方案选择帮助类
 */
public class InsureConfigSchemeHelper2 implements OnInsInsureItemChangListener {
	public static final String TAG = "InsureConfigSchemeHelper";

	Spinner sp_insureConfig;
	Button btn_save;
	Button btn_del;

	ArrayList<SelInsureConfig> mSelInsureConfigList;

	ArrayAdapter<SelInsureConfig> mAdapter;

	private InsureConfigFragment2 mInsureConfigFragment;
	/**
	 * 0 right after a selection or add and 1 once a startTimerTask timer fires; onItemChanged
	 * reacts to form changes only while it is 1.
	 */
	private int isInitCount;

	private InsInsureConfigDbHelper mDBHelper;
	SelInsureConfig mCurrentSelInsureConfig;

	private Activity context;

	public InsureConfigSchemeHelper2(Activity c, InsureConfigFragment2 insureConfigFragment) {
		this.context = c;
		this.mInsureConfigFragment = insureConfigFragment;
	}

	/**
	 * Null until the spinner's selection callback first runs.
	 */
	public SelInsureConfig getCurrentSelInsureConfig() {
		return mCurrentSelInsureConfig;
	}

	/**
	 * Needs init to have run and an entry to be selected, because the name is read from the
	 * selected item.
	 */
	public String getConfigName() {

		SelInsureConfig select = (SelInsureConfig) sp_insureConfig.getSelectedItem();
		String configName = select.get_name();
		return configName;
	}

	/**
	 * The fragment's view must already exist when this runs, since the spinner is looked up in it;
	 * the buttons must be in the activity's layout.
	 */
	public void init() {

		mDBHelper = new InsInsureConfigDbHelper(context);

		sp_insureConfig = (Spinner) mInsureConfigFragment.getView().findViewById(R.id.sp_scheme_insureConfig);

		mSelInsureConfigList = mDBHelper.getInsureConfigList();

		mAdapter = new ArrayAdapter<SelInsureConfig>(context, android.R.layout.simple_spinner_item, mSelInsureConfigList);

		sp_insureConfig.setAdapter(mAdapter);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_insureConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentAdapterView, View view, int position, long id) {
				// Zeroing here makes the next check always true, so each non-new selection starts
				// a fresh one-second timer.
				isInitCount = 0;
				SelInsureConfig selInsureConfig = (SelInsureConfig) sp_insureConfig.getSelectedItem();

				mCurrentSelInsureConfig = selInsureConfig;

				onInsureConfigSchemeChanged(selInsureConfig.get_type());

				// A new entry's value came from the form, so it is not pushed back into it.
				if (!selInsureConfig.get_type().equals("new")) {
					setConfigValueToView(selInsureConfig);
					if (isInitCount < 1) {
						startTimerTask();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Restores the saved choice by matching names. The loop does not break, so when two
		// entries share the name the later index wins. An empty or null value leaves the spinner
		// at its default position.
		String lastSel = ZZBConfig.getInstance().get("last_SelInsureConfig");
		if (!TextUtils.isEmpty(lastSel)) {
			for (int i = 0; i < mSelInsureConfigList.size(); i++) {
				SelInsureConfig selInsureConfig = mSelInsureConfigList.get(i);
				if (lastSel.equals(selInsureConfig.get_name())) {
					sp_insureConfig.setSelection(i);
				}
			}
		}

		btn_save = (Button) context.findViewById(R.id.btn_save_scheme);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createNewInsureConfig();
			}
		});

		btn_del = (Button) context.findViewById(R.id.btn_del_scheme);
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the entry selected at click time; the button is shown when a user scheme
				// is selected.
				SelInsureConfig selInsureConfig = (SelInsureConfig) sp_insureConfig.getSelectedItem();

				delInsureConfig(selInsureConfig);
			}
		});

		// 设置监听
		mInsureConfigFragment.setOnInsInsureItemChangListener(InsureConfigSchemeHelper2.this);
	}

	/**
	 * Each call makes an uncancelled Timer whose task writes isInitCount on the timer thread after
	 * 1000 ms. A timer left over from an earlier selection can therefore open the window less than
	 * a second after a later one.
	 */
	private void startTimerTask() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				isInitCount = 1;
			}
		};
		timer.schedule(task, 1000);// 1秒后执行
	}

	/**
	 * An empty name shows a toast and saves nothing. On a failed insert the list is left as it is;
	 * on success the scheme is stored as type "user" and appended.
	 */
	protected void createNewInsureConfig() {
		final EditText inputServer = new EditText(context);
		inputServer.setHint("请输入配置名称");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("新建方案").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String configSchemeName = inputServer.getText().toString();
				if (null != configSchemeName && configSchemeName.length() > 0) {

					String jsonValue = getCurrentInsureConfigValues();

					SelInsureConfig selInsureConfig = new SelInsureConfig();
					selInsureConfig.set_value(jsonValue);
					selInsureConfig.set_name(configSchemeName);
					selInsureConfig.set_type("user");

					boolean ret = mDBHelper.addInsureConfig(selInsureConfig);

					if (!ret) {
						Toast.makeText(context, "添加方案失败了", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "添加方案成功了", Toast.LENGTH_SHORT).show();
						addSpecifyInsureConfigToSpinner(selInsureConfig);
					}

				} else {
					Toast.makeText(context, "请输入配置名称!", Toast.LENGTH_LONG).show();
				}

			}
		});
		builder.show();
	}

	/**
	 * Only a scheme with a non-null value is added. For example, [A user, B new] plus C of type
	 * new becomes [A, C], and index 1 is selected. Zeroing isInitCount keeps form changes ignored
	 * until the timer from the resulting selection fires.
	 */
	public void addSpecifyInsureConfigToSpinner(SelInsureConfig selInsureConfig) {
		if (null != selInsureConfig && null != selInsureConfig.get_value()) {
			isInitCount = 0;

			// Removes the first entry of the same type before appending, so each non-user type
			// appears once. "user" schemes are all kept in the list. Breaking out right after
			// the remove avoids a ConcurrentModificationException from the iterator.
			for (SelInsureConfig ic : mSelInsureConfigList) {
				if (!"user".equals(selInsureConfig.get_type()) && ic.get_type().equals(selInsureConfig.get_type())) {
					mSelInsureConfigList.remove(ic);
					break;
				}
			}
			mSelInsureConfigList.add(selInsureConfig);
			mAdapter.notifyDataSetChanged();
			int count = mSelInsureConfigList.size() - 1;
			sp_insureConfig.setSelection(count);
		}
	}

	private String getCurrentInsureConfigValues() {
		return mInsureConfigFragment.getInsureConfigValueJSONFormat();
	}

	/**
	 * A null type leaves the buttons untouched. "user" shows only delete, "new" shows only save,
	 * and other types hide both.
	 */
	private void onInsureConfigSchemeChanged(String schemeType) {
		if (null != schemeType) {
			if ("user".equals(schemeType)) {
				btn_del.setVisibility(View.VISIBLE);
				btn_save.setVisibility(View.GONE);

			} else if ("new".equals(schemeType)) {
				btn_save.setVisibility(View.VISIBLE);

				btn_del.setVisibility(View.GONE);
			} else {
				btn_save.setVisibility(View.GONE);
				btn_del.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Skips when either the scheme or the fragment is null; the stored JSON goes to
	 * backToInsureConfigByJSONFormat as it is.
	 */
	private void setConfigValueToView(SelInsureConfig selInsureConfig) {
		if (null != selInsureConfig) {
			String configValueJSONFormat = selInsureConfig.get_value();
			if (null != mInsureConfigFragment) {
				mInsureConfigFragment.backToInsureConfigByJSONFormat(configValueJSONFormat);
			}

		}
	}

	/**
	 * After confirmation the row is deleted by name. Only if that succeeds is the object removed
	 * from the list and index 0 selected. Cancel does nothing.
	 */
	private void delInsureConfig(final SelInsureConfig selInsureConfig) {
		if (null != selInsureConfig) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle("提示");
			dlg.setMessage("是否确认删除'" + selInsureConfig.get_name() + "' ?");

			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean ret = mDBHelper.delInsureConfig(selInsureConfig.get_name());

					if (ret) {

						boolean removeFromSpinner = mSelInsureConfigList.remove(selInsureConfig);
						if (removeFromSpinner) {
							mAdapter.notifyDataSetChanged();
							sp_insureConfig.setSelection(0);
						}
					}
				}
			});
			dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();

		}
	}

	/**
	 * Reuses the first adapter entry of type "new", refreshing its value from the form and
	 * selecting it. Only when none exists is one built and appended, so repeated switches keep a
	 * single new entry.
	 */
	private void changeToNewCreateShceme() {
		if (null != mSelInsureConfigList) {

			for (int i = 0; i < mAdapter.getCount(); i++) {
				SelInsureConfig selInsureConfig = mAdapter.getItem(i);
				if (selInsureConfig.get_type().equals("new")) {
					/**
					 * 把当前的数据刷新到新建方案里
					 */
					selInsureConfig.set_value(mInsureConfigFragment.getInsureConfigValueJSONFormat());
					sp_insureConfig.setSelection(i);
					return;
				}

			}
		}

		SelInsureConfig selInsureConfig = new SelInsureConfig();
		selInsureConfig.set_name("新建方案");
		selInsureConfig.set_type("new");
		selInsureConfig.set_value(mInsureConfigFragment.getInsureConfigValueJSONFormat());

		addSpecifyInsureConfigToSpinner(selInsureConfig);

	}

	/**
	 * Set when onItemChanged switches to a new entry and not cleared anywhere in this class. Once
	 * it is set, the NCF rule in OnItemSelectedChange stays active for the life of this helper.
	 */
	boolean isCreateNew = false;

	/**
	 * Shared by both fragment callbacks. It acts only when a scheme is current, the window is open
	 * and that scheme is not already "new".
	 */
	private void onItemChanged() {
		if (null != mCurrentSelInsureConfig && isInitCount > 0) {
			if (!mCurrentSelInsureConfig.get_type().equals("new")) {
				changeToNewCreateShceme();
				isCreateNew = true;
			}
		}
	}

	@Override
	public void OnItemSelectedChange(BaseInsureConfig mInsureConfig, int position) {
		// This runs first, so a change that causes the switch also turns on the NCF rule for that
		// same change.
		onItemChanged();

		if (null != mCurrentSelInsureConfig && isCreateNew) {

			// Values are compared as text. "0.00", an empty string or null all count as non-zero
			// and tick NCF, and setNCFChecked is called only when the box is unchecked.
			String value = mInsureConfig.getSelectedValue();
			// 值不是"0"或"0.0"时，NCF选中
			if ((!"0".equals(value) && !"0.0".equals(value)) && !mInsureConfig.getNCFChecked()) {
				mInsureConfig.setNCFChecked(true);
			}
		}
	}

	@Override
	public void onNCFCheckChange(BaseInsureConfig mInsureConfig, boolean isChecked) {
		// Only routes to onItemChanged; NCF toggles never trigger the NCF rule above.
		onItemChanged();
	}
}
