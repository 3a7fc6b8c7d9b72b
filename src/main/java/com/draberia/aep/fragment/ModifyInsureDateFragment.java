/*
 * Lets the user confirm or change the business and traffic insurance periods of a quote, with the
 * quote type (1 to 4) deciding which pair of date labels a yes/no slide button toggles.
 * onCreateView looks up the views and wires an InsureDateListener to each start/end label pair.
 * setQuoteType then copies the four dates from an InsureConfig into fields and installs the slide
 * listener; it writes to those views, so it must follow onCreateView. Date pickers store chosen
 * dates on the labels as yyyy-MM-dd strings under START_DATE and END_DATE, getRetCheckMsg checks
 * that the needed pair is filled, and setInsureConfigDate writes the final four dates back into a
 * config.
 */
package com.draberia.aep.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsPanel;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ModifyInsureDateFragment extends Fragment {
	private static final String TAG = ModifyInsureDateFragment.class
			.getSimpleName();

	/**
	 * Set by setQuoteType; 1 and 2 edit a single business or traffic period, 3 and 4 ask whether
	 * both periods share their dates, and any other value installs no slide listener.
	 */
	private int mQuoteType;
	InsureConfig mInsureConfig;
	InsLabel mBussiStartDate;
	InsLabel mBussiEndDate;
	InsLabel mTrafficStartDate;
	InsLabel mTrafficEndDate;
	LinearLayout mBussinessLayout;
	LinearLayout mTrafficLayout;
	ViewSlipeButton mViewSlipeButton;
	InsPanel mInsPanel;
	TextView mInsureDate;
	TextView mSlipeLabel;

	/**
	 * Activity context for date dialogs and toasts; null until onActivityCreated runs.
	 */
	Context mContex;

	/**
	 * Working copies of the config's four dates: filled by setQuoteType, read by the type 3/4
	 * slide listener to prefill labels, and overwritten by setInsureConfigDate.
	 */
	String businessInsEffectDate;
	String businessInsInvalidDate;
	String trafficInsEffectDate;
	String trafficInsInvalidDate;
	
	/**
	 * Shared by the fragment and every InsureDateListener; all stored label dates use this
	 * pattern, and parsing with it yields local midnight, matching the cleared calendars the
	 * pickers build.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	SimpleDateFormat dateFormatss = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Must run after onCreateView, because every branch writes to views found there.
	 */
	public void setQuoteType(int type, InsureConfig insureConfig) {
		Log.w(TAG, "@@##setQuoteType:"
				+ insureConfig.getBusinessInsEffectDate() + " "
				+ insureConfig.getBusinessInsInvalidDate() + " "
				+ insureConfig.getTrafficInsEffectDate() + " "
				+ insureConfig.getTrafficInsInvalidDate());
		mQuoteType = type;
		mInsureConfig = insureConfig;
		businessInsEffectDate = insureConfig.getBusinessInsEffectDate();
		businessInsInvalidDate = insureConfig.getBusinessInsInvalidDate();
		trafficInsEffectDate = insureConfig.getTrafficInsEffectDate();
		trafficInsInvalidDate = insureConfig.getTrafficInsInvalidDate();
		if (mQuoteType == 2) {
			mSlipeLabel.setText("是否使用以下保险期间");
			mViewSlipeButton.setCurrentDrayTab(2);
			mInsPanel.setName("交强险保险期间");
			mInsureDate.setText(Html.fromHtml(getInsuredTextValue(mInsureConfig)));
			mViewSlipeButton
					.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {
						@Override
						public void OnSlipeStateChanged(
								ViewSlipeButton view, String value) {
							Log.w(TAG, "@@##on slipe state changed:" + value);
							// A yes hides both editable pairs and shows the panel with the
							// config's period; a no shows the traffic pair instead and leaves the
							// business pair's visibility as it was.
							if ("是".equals(value)) {
								mBussinessLayout.setVisibility(View.GONE);
								mTrafficLayout.setVisibility(View.GONE);
								mInsPanel.setVisibility(View.VISIBLE);
								mInsureDate.setVisibility(View.VISIBLE);
							} else {
								mTrafficLayout.setVisibility(View.VISIBLE);
								mInsPanel.setVisibility(View.GONE);
								mInsureDate.setVisibility(View.GONE);
							}
						}
					});
		} else if (mQuoteType == 1) {
			mSlipeLabel.setText("是否使用以下保险期间");
			mViewSlipeButton.setCurrentDrayTab(2);
			mInsPanel.setName("商业险保险期间");
			mInsureDate.setText(Html.fromHtml(getInsuredTextValue(mInsureConfig)));
			mViewSlipeButton
					.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {

						@Override
						public void OnSlipeStateChanged(
								ViewSlipeButton view,
								String value) {
							Log.w(TAG, "@@##on slipe state changed:" + value);
							if ("是".equals(value)) {
								mBussinessLayout.setVisibility(View.GONE);
								mTrafficLayout.setVisibility(View.GONE);
								mInsPanel.setVisibility(View.VISIBLE);
								mInsureDate.setVisibility(View.VISIBLE);
							} else {
								// A no shows only the business pair; the traffic pair keeps
								// whatever visibility it had.
								mBussinessLayout.setVisibility(View.VISIBLE);
								mInsPanel.setVisibility(View.GONE);
								mInsureDate.setVisibility(View.GONE);
							}
						}
					});
		} else if (mQuoteType == 4
				|| mQuoteType == 3) {
			mSlipeLabel.setText("商业险、交强险生效日期是否一致");
			mViewSlipeButton.setCurrentDrayTab(2);
			if (mQuoteType == 4) {
				mInsPanel.setName("商业险保险期间");
			} else {
				mInsPanel.setName("交强险保险期间");
			}
			mInsureDate.setText(Html.fromHtml(getInsuredTextValue(mInsureConfig)));
			// Types 3 and 4 start with both pairs hidden; this listener never touches the panel or
			// the date text, so they stay visible in either slide state.
			mBussinessLayout.setVisibility(View.GONE);
			mTrafficLayout.setVisibility(View.GONE);
			mViewSlipeButton
					.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {

						@Override
						public void OnSlipeStateChanged(
								ViewSlipeButton view,
								String value) {
							Log.w(TAG, "@@##on slipe state changed:" + value);
							if ("是".equals(value)) {
								mBussinessLayout.setVisibility(View.GONE);
								mTrafficLayout.setVisibility(View.GONE);
							} else {
								// With no business effect date in the config, the traffic labels
								// are filled from the config and the business pair is shown;
								// otherwise the business labels are filled and the traffic pair is
								// shown. These writes do not update the InsureDateListener
								// calendars, so the pickers still open at the dates they were
								// given in onCreateView.
								if (TextUtils.isEmpty(businessInsEffectDate)) {
									mTrafficStartDate.putString(
											START_DATE,
											trafficInsEffectDate);
									mTrafficEndDate.putString(
											END_DATE,
											trafficInsInvalidDate);
									mTrafficLayout.setVisibility(View.GONE);
									mBussinessLayout
											.setVisibility(View.VISIBLE);
								} else {
									mBussiStartDate.putString(
											START_DATE,
											businessInsEffectDate);
									mBussiEndDate.putString(
											END_DATE,
											businessInsInvalidDate);
									mBussinessLayout.setVisibility(View.GONE);
									mTrafficLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}
	}
	
	/**
	 * With the slide button on, returns code 0 and an empty message. Otherwise, for types 1 to 4,
	 * returns code -1 and a prompt if either date of the checked pair is empty, and the
	 * RetCheckMsg as newly constructed if both dates are set. Type 4 checks the traffic pair and
	 * type 3 the business pair.
	 */
	public RetCheckMsg getRetCheckMsg() {
		RetCheckMsg msg = new RetCheckMsg();
		if (mViewSlipeButton.isON()) {
			msg.setMsg("");
			msg.setRetCode(0);
		} else if (mQuoteType == 1) {
			if (TextUtils.isEmpty(mBussiStartDate
					.getString(START_DATE))
					|| TextUtils.isEmpty(mBussiEndDate
							.getString(END_DATE))) {
				msg.setRetCode(-1);
				msg.setMsg("请选择商业险日期");
			}
		} else if (mQuoteType == 2) {
			if (TextUtils.isEmpty(mTrafficStartDate
					.getString(START_DATE))
					|| TextUtils.isEmpty(mTrafficEndDate
							.getString(END_DATE))) {
				msg.setRetCode(-1);
				msg.setMsg("请选择交强险日期");
			}
		} else if (mQuoteType == 4) {
			if (TextUtils.isEmpty(mTrafficStartDate
					.getString(START_DATE))
					|| TextUtils.isEmpty(mTrafficEndDate
							.getString(END_DATE))) {
				msg.setRetCode(-1);
				msg.setMsg("请选择交强险日期");
			}
		} else if (mQuoteType == 3) {
			if (TextUtils.isEmpty(mBussiStartDate
					.getString(START_DATE))
					|| TextUtils.isEmpty(mBussiEndDate
							.getString(END_DATE))) {
				msg.setRetCode(-1);
				msg.setMsg("请选择商业险日期");
			}
		}
		return msg;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContex = this.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout params from the container are applied to the
		// root.
		View view = inflater.inflate(R.layout.modify_insure_date_fragment,
				null);
		mSlipeLabel = (TextView) view.findViewById(R.id.slipe_label);
		mViewSlipeButton = (ViewSlipeButton) view
				.findViewById(R.id.viewSlipeButton);
		mBussinessLayout = (LinearLayout) view
				.findViewById(R.id.layout_bussiness);
		mTrafficLayout = (LinearLayout) view.findViewById(R.id.layout_traffic);
		mInsPanel = (InsPanel) view.findViewById(R.id.ins_panel_name);
		mInsureDate = (TextView) view.findViewById(R.id.ins_label_insure_date);

		mBussiStartDate = (InsLabel) view
				.findViewById(R.id.ins_label_businessStartDate);
		mBussiEndDate = (InsLabel) view
				.findViewById(R.id.ins_label_businessEndDate);

		mTrafficStartDate = (InsLabel) view
				.findViewById(R.id.ins_label_trafficStartDate);
		mTrafficEndDate = (InsLabel) view
				.findViewById(R.id.ins_label_trafficEndDate);
		// The listeners are not kept in fields; each stays reachable through the click listeners
		// it sets on its two labels. They read the labels' stored dates here, before setQuoteType
		// has put any.
		new InsureDateListener(mBussiStartDate, mBussiEndDate, "");
		new InsureDateListener(mTrafficStartDate, mTrafficEndDate, "");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Drives one start/end label pair. It keeps mStartDate and mEndDate as the pickers' initial
	 * values, opens a DatePickerDialog on each label click, validates the choice, and then stores
	 * and renders it on the label. Its calendar fields are declared at the end but initialised
	 * before the constructor body runs.
	 */
	class InsureDateListener {
		int mType;

		public InsureDateListener(final InsLabel startLabel,
				final InsLabel endLabel, String type) {
			mStartLabel = startLabel;
			mEndLabel = endLabel;
			// With no stored start, the start defaults to tomorrow.
			mStartDate = Calendar.getInstance();
			String startDate = mStartLabel.getString(START_DATE);
            if(startDate != null) {
                Calendar start = getCalendar(startDate);
                mStartDate.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            }else {
                mStartDate.add(Calendar.DAY_OF_MONTH, 1);
            }
			String endDate = mEndLabel.getString(END_DATE);
            if(endDate != null) {
                Calendar end = getCalendar(endDate);
                mEndDate.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
            }else {
                // The default end sets only the year and day on mEndDate, which still holds the
                // current month. A start on the 11th therefore gives the 10th of this month a year
                // later. A start on the 1st sets day 0, which the lenient calendar rolls back to
                // the last day of the previous month.
                mEndDate.set(Calendar.YEAR, mStartDate.get(Calendar.YEAR) + 1);
                mEndDate.set(Calendar.DAY_OF_MONTH,
                        mStartDate.get(Calendar.DAY_OF_MONTH) - 1);
            }
            mStartLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG,"初始对话框时间 ："+dateFormat.format(mStartDate.getTime()));
                    DatePickerDialog dialog = new DatePickerDialog(mContex,
                            setStartDateListener, mStartDate.get(Calendar.YEAR), mStartDate.get(Calendar.MONTH),
                            mStartDate.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
			mEndLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog dialog = new DatePickerDialog(mContex,
							setEndDateListener, mEndDate.get(Calendar.YEAR), mEndDate.get(Calendar.MONTH),
                            mEndDate.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});

		}

		/**
		 * Start plus one year minus one day, as yyyy-MM-dd; a start on 1 March gives the last day
		 * of February the next year. The arithmetic works on a copy, so the caller's calendar is
		 * unchanged.
		 */
		private String getDefaultEndTime(Calendar myCalendar) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myCalendar.getTime());
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DATE, -1);
			String timef = dateFormat.format(calendar.getTime());
			return timef;
		}

		/**
		 * Same arithmetic as getDefaultEndTime, but returns the calendar, keeping myCalendar's
		 * time of day.
		 */
		private Calendar getEndCalendar(Calendar myCalendar) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myCalendar.getTime());
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DATE, -1);
			return calendar;
		}

		private DatePickerDialog.OnDateSetListener setStartDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// clear() zeroes the time fields, so the picked date sits at midnight and can
				// equal the cleared today built in getStartRetMsg.
				Calendar mDestDate = Calendar.getInstance();
				mDestDate.clear();
				mDestDate.set(Calendar.YEAR, year);
				mDestDate.set(Calendar.MONTH, monthOfYear);
				mDestDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Log.i(TAG, "选中的日期:" + dateFormat.format(mDestDate.getTime()));

				RetCheckMsg errerMsg = getStartRetMsg(mDestDate);
				if (errerMsg.getRetCode() == -1) {
					Toast.makeText(mContex, errerMsg.getMsg(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				updateStartDisplay(mDestDate, mStartLabel);
			}
		};

		/**
		 * Wraps the date in small HTML with the twenty-four-hours suffix; null input gives null.
		 */
		private String getDisplayEndDate(String endDate) {
			String result = null;
            if(endDate != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("<small>");
                sb.append(endDate).append("二十四时");
                sb.append("</small>");
                result = sb.toString();
            }
			return result;
		}

		public static final int TRAFFIC_DATE = 1;
		public static final int BUSSI_DATE = 0;
		private InsLabel mStartLabel;
		private InsLabel mEndLabel;

		/**
		 * Wraps the date in small HTML with the zero-hour suffix; null input gives null.
		 */
		private String getDisplayStartDate(String startDate) {
			String result = null;
            if(startDate != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("<small>");
                sb.append(startDate).append("零时");
                sb.append("</small>");
                result = sb.toString();
            }
			return result;
		}

		private void updateStartDisplay(Calendar selCalendar,
				InsLabel startLabel) {
			// The previous start is read before it is overwritten, because the one-year test below
			// must look at the old period.
			String startDate = startLabel.getString(START_DATE);
			String curDate = dateFormat.format(selCalendar.getTime());
			startLabel.putString(START_DATE, curDate);
			String display = getDisplayStartDate(curDate);
			startLabel.setValue(Html.fromHtml(display));
			// A hidden end label is shown and given the default one-year end, and mEndDate follows
			// it so the end picker opens there.
			if (mEndLabel.getVisibility() == View.GONE) {
				mEndLabel.setVisibility(View.VISIBLE);
				String endTime = getDefaultEndTime(selCalendar);
				mEndLabel.putString(END_DATE, endTime);
				mEndLabel.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                Calendar endCalendar = getCalendar(endTime);
                mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String endDate = mEndLabel.getString(END_DATE);
				if (!TextUtils.isEmpty(endDate)
						&& isOneYear(startDate, endDate)) {
					// keep a one-year period when the old period was one year
					String endTime = getDefaultEndTime(selCalendar);
					mEndLabel.putString(END_DATE, endTime);
					mEndLabel.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                    Calendar endCalendar = getEndCalendar(selCalendar);
                    mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
				} else {
					selCalendar.getTime().toString();
					mEndDate.getTime().toString();
					// At this point the start label already holds the rejected date; the return
					// skips the mStartDate update, so performClick reopens the picker at the
					// previous start.
					if (selCalendar.after(mEndDate)) {
						showToast("起保日期不可超过终保日期");
						mStartLabel.performClick();
						return;
					}
				}
			}
			// Only an accepted start updates mStartDate, the initial value for the next start
			// picker.
			mStartDate.set(selCalendar.get(Calendar.YEAR),
					selCalendar.get(Calendar.MONTH),
					selCalendar.get(Calendar.DAY_OF_MONTH));
			Log.i(TAG,
					"mStartDate:" + dateFormat.format(mStartDate.getTime()));
			Log.i(TAG, "mEndDate:" + dateFormat.format(mEndDate.getTime()));
		}

        private DatePickerDialog.OnDateSetListener setEndDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar mDestDate = Calendar.getInstance();
                mDestDate.clear();
                mDestDate.set(Calendar.YEAR, year);
                mDestDate.set(Calendar.MONTH, monthOfYear);
                mDestDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The update runs only after validation confirms the end is strictly after the
                // start.
                if (mEndLabel != null) {
                    RetCheckMsg errerMsg = getEndRetMsg(mDestDate);
                    if (errerMsg.getRetCode() == -1) {
                        showToast(errerMsg.getMsg());
                        return;
                    }
                    updateEndDisplay(mDestDate, mEndLabel);
                }
            }
        };

		/**
		 * The end is stored and shown before the order check, so a rejected end stays on the label
		 * while the picker reopens.
		 */
		private void updateEndDisplay(Calendar selCalendar, InsLabel endLabel) {
			String curDate = dateFormat.format(selCalendar.getTime());
			String display = getDisplayEndDate(curDate);
			endLabel.setValue(Html.fromHtml(display));
			endLabel.putString(END_DATE, curDate);
			String endDate = endLabel.getString(END_DATE);
			String startDate = mStartLabel.getString(START_DATE);
			// For a period other than exactly one year, mStartDate is reloaded from the label, so
			// the comparison and the next start picker use the stored start.
			if (!isOneYear(startDate, endDate)) {
				selCalendar.getTime().toString();
				mStartDate = getCalendar(startDate);
				mStartDate.getTime().toString();
				if (selCalendar.before(mStartDate)) {
					showToast("起保日期不可超过终保日期");
					mEndLabel.performClick();
					return;
				}
			}
            mEndDate.set(selCalendar.get(Calendar.YEAR),
                    selCalendar.get(Calendar.MONTH),
                    selCalendar.get(Calendar.DAY_OF_MONTH));
			Log.i(TAG, "mStartDate in start:" + dateFormat.format(mStartDate.getTime()));
			Log.i(TAG, "mEndDate in end:" + dateFormat.format(mEndDate.getTime()));
		}

		/**
		 * Accepts only dates after today and no later than today plus three months, inclusive: a
		 * today of 10 January allows 11 January through 10 April. Today is mCurrentDate, taken
		 * when the listener was built, so it does not advance past midnight. It then rejects a
		 * start after the stored end; with no end stored, getCalendar returns null and that check
		 * is skipped.
		 */
		private RetCheckMsg getStartRetMsg(Calendar destCalendar) {
			RetCheckMsg errerMsg = new RetCheckMsg();
			Calendar newDate = Calendar.getInstance();
			
			// 最晚可选三个月后的日期
			newDate.clear();
			newDate.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
			newDate.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));
			newDate.set(Calendar.DAY_OF_MONTH, mCurrentDate.get(Calendar.DAY_OF_MONTH));
			newDate.add(Calendar.MONTH, 3);
			
			Calendar currentDate = Calendar.getInstance();
			currentDate.clear();
			currentDate.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
			currentDate.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));
			currentDate.set(Calendar.DAY_OF_MONTH, mCurrentDate.get(Calendar.DAY_OF_MONTH));
			
			Log.w("QuoteInusreDate", "@@##date :" + (destCalendar.before(currentDate)) + " - " + (destCalendar.equals(currentDate)));
			if (destCalendar.before(currentDate)
					|| destCalendar.equals(currentDate)
					|| destCalendar.after(newDate)) {
				errerMsg.setRetCode(-1);
				errerMsg.setMsg("日期无效,当前日开始(不包括当前日)——三个月后截止日(包括截止日)");
				return errerMsg;
			}

			String endDateString = mEndLabel.getString(END_DATE);
			Calendar endCalendar = getCalendar(endDateString);
			if (endCalendar != null && destCalendar.after(endCalendar)) {
				errerMsg.setMsg("起保日期不可超过终保日期");
				errerMsg.setRetCode(-1);
				return errerMsg;
			}
			return errerMsg;
		}

		/**
		 * The start comes from the start label's stored date, falling back to mStartDate if
		 * parsing fails; an end on or before that start gives code -1.
		 */
		private RetCheckMsg getEndRetMsg(Calendar endCalendar) {
			RetCheckMsg errerMsg = new RetCheckMsg();
			Date start = mStartDate.getTime();
			try {
				start = dateFormat.parse(mStartLabel.getString(START_DATE));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date end = endCalendar.getTime();
			if (end.before(start) || end.equals(start)) {
				errerMsg.setRetCode(-1);
				errerMsg.setMsg("终保日期无效");
			}
			return errerMsg;
		}

		/**
		 * Reference today for getStartRetMsg, fixed when the listener is constructed.
		 */
		private Calendar mCurrentDate = Calendar.getInstance();
		private Calendar mEndDate = Calendar.getInstance();
		private Calendar mStartDate = Calendar.getInstance();

	}
	
	/**
	 * Builds the small HTML shown in mInsureDate. Types 1 and 3 list the traffic period and types
	 * 2 and 4 the business period, each only when its effect date is non-empty; otherwise the
	 * result is just the empty small tags.
	 */
	private String getInsuredTextValue(InsureConfig insureConfig) {
		String trafficEffectDate = insureConfig.getTrafficInsEffectDate();
		String trafficInValid = insureConfig.getTrafficInsInvalidDate();
		String businessEffectDate = insureConfig.getBusinessInsEffectDate();
		String businessInValid = insureConfig.getBusinessInsInvalidDate();
		StringBuilder display = new StringBuilder("<small>");
		if (!TextUtils.isEmpty(trafficEffectDate)
				&& (mQuoteType == 1
				|| mQuoteType == 3)) {
			display.append(getDisplayDateFormat(trafficEffectDate,
					trafficInValid)).append("<br/>");
		}
		if (!TextUtils.isEmpty(businessEffectDate)
				&& (mQuoteType == 2
				|| mQuoteType == 4)) {
			display.append(getDisplayDateFormat(businessEffectDate,
					businessInValid));
		}
		display.append("</small>");
		return display.toString();
	}
	
	/**
	 * Joins the two dates with the zero-hour and twenty-four-hours suffixes; returns null if
	 * either date is null.
	 */
	public String getDisplayDateFormat(String startDate, String endDate) {
		String result = null;
        if(startDate != null && endDate != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(startDate).append("零时至").append(endDate).append("二十四时");
            result = sb.toString();
        }
		return result;
	}
	
	/**
	 * Writes the final four dates into insureConfigDate. With the slide button on, the other
	 * kind's period is copied over; with it off, the edited pair's label dates are used. Types 1
	 * and 2 null the kind they do not quote, types 3 and 4 keep both, and any other type writes
	 * the values setQuoteType copied. The fields themselves change, so later calls see the copies.
	 */
	public void setInsureConfigDate(InsureConfig insureConfigDate) {
		if (mQuoteType == 4) {
			if (mViewSlipeButton.isON()) {
				trafficInsInvalidDate = businessInsInvalidDate;
				trafficInsEffectDate = businessInsEffectDate;
			} else {
				trafficInsInvalidDate = mTrafficEndDate.getString(END_DATE);
				trafficInsEffectDate = mTrafficStartDate.getString(START_DATE);
			}
		} else if (mQuoteType == 3) {
			if (mViewSlipeButton.isON()) {
				businessInsEffectDate = trafficInsEffectDate;
				businessInsInvalidDate = trafficInsInvalidDate;
			} else {
				businessInsEffectDate = mBussiStartDate.getString(START_DATE);
				businessInsInvalidDate = mBussiEndDate.getString(END_DATE);
			}
		} else if (mQuoteType == 2) {
			if (mViewSlipeButton.isON()) {
				trafficInsEffectDate = businessInsEffectDate;
				trafficInsInvalidDate = businessInsInvalidDate;
			} else {
				trafficInsEffectDate = mTrafficStartDate.getString(START_DATE);
				trafficInsInvalidDate = mTrafficEndDate.getString(END_DATE);
			}
			businessInsEffectDate = null;
			businessInsInvalidDate = null;
		} else if (mQuoteType == 1) {
			if (mViewSlipeButton.isON()) {
				businessInsEffectDate = trafficInsEffectDate;
				businessInsInvalidDate = trafficInsInvalidDate;
			} else {
				businessInsEffectDate = mBussiStartDate.getString(START_DATE);
				businessInsInvalidDate = mBussiEndDate.getString(END_DATE);
			}
			trafficInsEffectDate = null;
			trafficInsInvalidDate = null;
		}
		Log.w(TAG, "@@##the data result bussi is " + businessInsEffectDate + " " + businessInsInvalidDate);
		Log.w(TAG, "@@##the data result traffic is " + trafficInsEffectDate + " " + trafficInsInvalidDate);
		insureConfigDate.setBusinessInsEffectDate(businessInsEffectDate);
		insureConfigDate.setBusinessInsInvalidDate(businessInsInvalidDate);
		insureConfigDate.setTrafficInsInvalidDate(trafficInsInvalidDate);
		insureConfigDate.setTrafficInsEffectDate(trafficInsEffectDate);
	}
	
	/**
	 * Uses mContex, which is set in onActivityCreated.
	 */
	public void showToast(String errerMsg) {
		Toast.makeText(mContex, errerMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Keys for the yyyy-MM-dd strings each InsLabel keeps through putString and getString.
	 */
	public static final String END_DATE = "end_date";
	public static final String START_DATE = "start_date";
	
	 /**
	  * Parses a yyyy-MM-dd string into a calendar at local midnight; any failure, including a null
	  * string, is printed and yields null.
	  */
	 private Calendar getCalendar(String date) {
		 Calendar cal = null;
		 try {
		     Date d = dateFormat.parse(date);
		     cal = Calendar.getInstance();
		     cal.setTime(d);  
         } catch (Exception e) {
            e.printStackTrace();
         }
		 return cal;
	 }

    /**
     * True only when end equals start plus one year minus one day, compared as formatted strings:
     * a start on the 11th of a month matches only the 10th of that month a year later. A start of
     * 29 February lands on 28 February a year on, so its match is 27 February.
     */
    private boolean isOneYear(String start, String end) {
        Calendar startCalendar = getCalendar(start);
        boolean isOneYear = false;
        Calendar temp = Calendar.getInstance();
        temp.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        temp.add(Calendar.YEAR, 1);
        temp.add(Calendar.DATE, -1);
        if(dateFormat.format(temp.getTime()).equals(end)) {
            isOneYear = true;
        }
        return isOneYear;
    }
}
