/*
 * Holds the state of one multi-form session as a plain mutable bean: the list of forms, which form
 * and version are current, the session, account, provider and quote identifiers, a state string,
 * and a flag for who handles the next step. The setters do no checking, so any field may still be
 * null, zero or false until it is set.
 */
package com.altalix.model;

import java.util.ArrayList;

public class InsContainerModel {
	/**
	 * Ordered list of the session's forms; the setter stores the caller's list reference as-is, so
	 * later changes to that list show through here.
	 */
	ArrayList<FormModel> forms;
	int currentVersion;
	String currentFormId;
	String sessionId;
	boolean nextProcessByClient;
	String multiQuoteId;
	String accountId;
	String renewalId;  //续保标识
	String currentState;
	String providerId;
	
	public ArrayList<FormModel> getForms() {
		return forms;
	}
	public void setForms(ArrayList<FormModel> _forms) {
		forms = _forms;
	}
	public int getCurrentVersion() {
		return currentVersion;
	}
	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}
	public String getCurrentFormId() {
		return currentFormId;
	}
	public void setCurrentFormId(String currentFormId) {
		this.currentFormId = currentFormId;
	}
	public boolean isNextProcessByClient() {
		return nextProcessByClient;
	}
	public void setNextProcessByClient(boolean nextProcessByClient) {
		this.nextProcessByClient = nextProcessByClient;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getMultiQuoteId() {
		return multiQuoteId;
	}
	public void setMultiQuoteId(String multiQuoteId) {
		this.multiQuoteId = multiQuoteId;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getRenewalId() {
		return renewalId;
	}
	public void setRenewalId(String renewalId) {
		this.renewalId = renewalId;
	}
	public String getCurrentState() {
		return currentState;
	}
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}
	public String getProviderId() {
		return providerId;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
}
