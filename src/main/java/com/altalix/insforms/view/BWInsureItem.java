package com.altalix.insforms.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Data behind one insure-config row: the coverage code, its no-claim (NCF) code and state, the
 * price, the chosen amount and the amounts offered.
 */
public class BWInsureItem {

	/**
	 * Public fields with no accessors; callers read and write them directly.
	 */
	public String mCode;
	public String ncfCode;
	public boolean mNfcIsChecked;
	public String mPrice;
	public String mMaxpay;
	/**
	 * Starts empty, so a row with no amounts offered can still be iterated.
	 */
	public List<BWMaxpayOption> maxPayOptions = new ArrayList<BWMaxpayOption>();

	/**
	 * One amount offered for a coverage: account is the amount, mark the text shown for it.
	 */
	public static class BWMaxpayOption {
		public String account;
		public String mark;

		public void setAccount(String account) {
			this.account = account;
		}

		public void setMark(String mark) {
			this.mark = mark;
		}
	}
}
