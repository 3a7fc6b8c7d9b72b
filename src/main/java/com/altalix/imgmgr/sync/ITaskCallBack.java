/*
 * Callback contract reporting a task id, progress value and message.
 */
package com.altalix.imgmgr.sync;

public interface ITaskCallBack {
	public void onResult(String taskId, int progress, String dimessage);
}
