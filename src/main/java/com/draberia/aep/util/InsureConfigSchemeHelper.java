/*
 * Keeps a spinner of stored insurance-config schemes in step with the form in
 * InsureConfigFragment. init loads the scheme list from the database into an adapter that wraps
 * that same list, and registers this helper for the fragment's item-change callbacks. Picking a
 * scheme pushes its JSON into the form, shows the save or delete button according to its type, and
 * starts a one-second timer. Form changes that arrive after that window move the spinner to an
 * entry of type "new" that holds the edited values. The save button stores the form as a "user"
 * scheme, and the delete button removes the selected one, in the database first and then in the
 * list.
 */
package com.draberia.aep.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.altalix.insforms.BaseInsureConfig;
import com.altalix.insforms.OnInsInsureItemChangListener;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.db.InsInsureConfigDbHelper;
import com.draberia.aep.fragment.InsureConfigFragment;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础方案选择帮助类
 */
public class InsureConfigSchemeHelper implements OnInsInsureItemChangListener {
	public static final String TAG = "InsureConfigSchemeHelper";

	Spinner sp_insureConfig;
	Button btn_save;
	Button btn_del;

	/**
	 * The adapter wraps this exact list, so any add or remove here must be followed by
	 * notifyDataSetChanged before the spinner shows it.
	 */
	ArrayList<SelInsureConfig> mSelInsureConfigList;

	ArrayAdapter<SelInsureConfig> mAdapter;

	private InsureConfigFragment mInsureConfigFragment;
	/**
	 * Gate for onItemChanged: 0 right after a selection or add, and 1 once a startTimerTask timer
	 * fires. Form changes count only while it is 1, so changes that arrive within a second of a
	 * selection are ignored.
	 */
	private int isInitCount;

	private InsInsureConfigDbHelper mDBHelper;
	/**
	 * Set only by the spinner's selection callback, so it is null until that callback first fires;
	 * onItemChanged does nothing while it is null.
	 */
	SelInsureConfig mCurrentSelInsureConfig;

	private Activity context;

	public InsureConfigSchemeHelper(Activity c, InsureConfigFragment insureConfigFragment) {
		this.context = c;
		this.mInsureConfigFragment = insureConfigFragment;
	}

	/**
	 * Requires init to have run and the spinner to hold a selected entry, because the name is read
	 * straight from that entry.
	 */
	public String getConfigName() {

		SelInsureConfig select = (SelInsureConfig) sp_insureConfig.getSelectedItem();
		String configName = select.get_name();
		return configName;
	}

	/**
	 * The spinner and both buttons are looked up by id on the activity, so its layout must already
	 * be set. Registering with the fragment comes last, so fragment callbacks reach onItemChanged
	 * only after the widgets exist.
	 */
	public void init() {

		mDBHelper = new InsInsureConfigDbHelper(context);

		sp_insureConfig = (Spinner) context.findViewById(R.id.sp_scheme_insureConfig);

		mSelInsureConfigList = mDBHelper.getInsureConfigList();

		mAdapter = new ArrayAdapter<SelInsureConfig>(context, android.R.layout.simple_spinner_item, mSelInsureConfigList);

		sp_insureConfig.setAdapter(mAdapter);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_insureConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentAdapterView, View view, int position, long id) {
				// Zeroing here makes the check below always true, so every selection of a non-new
				// scheme starts a one-second timer before form changes count again.
				isInitCount = 0;
				SelInsureConfig selInsureConfig = (SelInsureConfig) sp_insureConfig.getSelectedItem();

				mCurrentSelInsureConfig = selInsureConfig;

				onInsureConfigSchemeChanged(selInsureConfig.get_type());

				// A new entry's value is not pushed back into the form, because that value was
				// taken from the form when the entry was made or refreshed.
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
				// Deletes whatever is selected at click time; onInsureConfigSchemeChanged shows
				// this button when a user scheme is selected.
				SelInsureConfig selInsureConfig = (SelInsureConfig) sp_insureConfig.getSelectedItem();

				delInsureConfig(selInsureConfig);
			}
		});

		// 设置监听
		mInsureConfigFragment.setOnInsInsureItemChangListener(InsureConfigSchemeHelper.this);
	}

	/**
	 * Each call makes its own Timer, and its task only writes isInitCount on the timer thread
	 * after 1000 ms. Earlier timers are not cancelled. For example, selecting at 0 s and again at
	 * 0.5 s lets the first timer open the window at 1 s.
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
	 * An empty name only shows a toast and saves nothing. A failed database insert shows a toast
	 * and leaves the list and spinner unchanged.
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
	 * Nothing happens when the scheme or its value is null. The scheme is appended and selected by
	 * size minus one: three entries become four, and index 3 is selected, which runs the spinner's
	 * selection callback. isInitCount is zeroed first so the change window stays shut until then.
	 */
	public void addSpecifyInsureConfigToSpinner(SelInsureConfig selInsureConfig) {
		if (null != selInsureConfig && null != selInsureConfig.get_value()) {
			isInitCount = 0;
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
	 * A null type leaves both buttons as they are. "user" shows only delete, "new" shows only
	 * save, and any other type hides both.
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
	 * Does nothing when the scheme or the fragment is null; otherwise the stored JSON string goes
	 * to backToInsureConfigByJSONFormat unchanged.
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
	 * The row is deleted by name after confirmation. Only when that succeeds is the same object
	 * removed from the list and the spinner moved to index 0. Cancel changes nothing.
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
	 * The first adapter entry of type "new" is reused: its value is refreshed from the form and it
	 * is selected. Only when no such entry exists is one built and appended through
	 * addSpecifyInsureConfigToSpinner, so later calls here find and reuse it.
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
	 * Both fragment callbacks end up here. The method acts only when the window is open and the
	 * current scheme is not already "new", so further edits keep the new entry selected.
	 */
	private void onItemChanged() {
		if (null != mCurrentSelInsureConfig && isInitCount > 0) {
			if (!mCurrentSelInsureConfig.get_type().equals("new")) {
				changeToNewCreateShceme();
			}
		}
	}

	@Override
	public void OnItemSelectedChange(BaseInsureConfig mInsureConfig, int position) {
		onItemChanged();
	}

	@Override
	public void onNCFCheckChange(BaseInsureConfig mInsureConfig, boolean isChecked) {
		onItemChanged();
	}
}
