package com.altalix.request;

import java.util.ArrayList;

/**
 * Body of the form server's changList call (sent as fastjson text): who changes which form of
 * the session at which local version, and the list of item updates.
 */
public class ReqParamChangList {
	String sid;
	String formId;
	int localVersion;
	String operatorId;
	String operatorType;
	boolean nextProcessByClient;
	/**
	 * The list starts empty, so addUpdateCmd needs no null check. A request with no changes still
	 * sends "changList": [] instead of dropping the key, since fastjson leaves out null fields by
	 * default.
	 */
	ArrayList<ChangCmd> changList = new ArrayList<ChangCmd>();

	/**
	 * One change of a form item: cmd "update" sets the item itemCode to value.
	 */
	public static class ChangCmd {
		/**
		 * There are no setters: a command is fixed by its constructor and written out through the
		 * getters.
		 */
		String cmd;
		String itemCode;
		String value;

		public ChangCmd(String cmd, String itemCode, String value) {
			this.cmd = cmd;
			this.itemCode = itemCode;
			this.value = value;
		}
		public String getCmd() {
			return cmd;
		}
		public String getItemCode() {
			return itemCode;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Commands are appended in call order with no merging, so updating the same itemCode twice
	 * sends two commands.
	 */
	public void addUpdateCmd(String itemCode, String value) {
		changList.add(new ChangCmd("update", itemCode, value));
	}

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public int getLocalVersion() {
		return localVersion;
	}
	public void setLocalVersion(int localVersion) {
		this.localVersion = localVersion;
	}
	public String getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
	public String getOperatorType() {
		return operatorType;
	}
	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}
	public boolean isNextProcessByClient() {
		return nextProcessByClient;
	}
	public void setNextProcessByClient(boolean nextProcessByClient) {
		this.nextProcessByClient = nextProcessByClient;
	}
	public ArrayList<ChangCmd> getChangList() {
		return changList;
	}
}
