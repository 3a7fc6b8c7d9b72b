/*
 * Carries service-time settings as a list of WorkTime records. Each record describes one task
 * type's service window, disabled state and work reminder for a given date and organisation.
 * ServiceTime only holds the list. WorkTime is a plain serializable bean whose fields are public
 * and also reachable through getters and setters, so both paths read and write the same state. All
 * codes, dates and times are kept as Strings, so callers compare and parse them themselves.
 */
package com.draberia.aep.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceTime implements Serializable{
	/**
	 * Public and also exposed by the accessors; it is null until set, and the setter stores the
	 * caller's list reference itself rather than a copy.
	 */
	public List<WorkTime> workTime;

	public List<WorkTime> getWorkTime() {
		return workTime;
	}

	public void setWorkTime(List<WorkTime> workTime) {
		this.workTime = workTime;
	}

	/**
	 * Static nested, so instances can be created and serialized without any enclosing ServiceTime.
	 */
	public static class  WorkTime implements Serializable
	{
		/**
		 * The flag codes are Strings, so a check for the disabled state compares against "3" as
		 * text, not as a number.
		 */
		public String actionFlag;			// 是否在服务时间范围内(0 ,1,2 不禁用 ,3禁用)
		
		public String forbiddenMessage;		// 禁用提示消息		
				
		public String beginningTime;		// 服务开始时间
		
		public String closingTime;			// 服务结束时间
		
		public String exitsConfig;			//  当前日期是否存在服务时间配置（0.不存在1.存在）
				
		public String currentDate;			// 当前日期
				
		public String orgComCode;			// 当前组织机构
		
		public String taskType;				// 任务类型
		
		public String taskTypeKey;			// 任务类型KEY
		
		public String workRemindMessage;		//上班提醒
		
		/**
		 * A primitive boolean, so an unset reminder reads as false. Its JavaBean property name is
		 * workRemind, because the accessors are isWorkRemind and setWorkRemind.
		 */
		public boolean isWorkRemind;

		public String workRemindClosingTime;
		
		public String workRemindBeginningTime;

		public String getWorkRemindBeginningTime() {
			return workRemindBeginningTime;
		}

		public void setWorkRemindBeginningTime(String workRemindBeginningTime) {
			this.workRemindBeginningTime = workRemindBeginningTime;
		}

		public String getWorkRemindClosingTime() {
			return workRemindClosingTime;
		}

		public void setWorkRemindClosingTime(String workRemindClosingTime) {
			this.workRemindClosingTime = workRemindClosingTime;
		}

		public boolean isWorkRemind() {
			return isWorkRemind;
		}

		public void setWorkRemind(boolean isWorkRemind) {
			this.isWorkRemind = isWorkRemind;
		}

		public String getWorkRemindMessage() {
			return workRemindMessage;
		}

		public void setWorkRemindMessage(String workRemindMessage) {
			this.workRemindMessage = workRemindMessage;
		}

		public String getTaskTypeKey() {
			return taskTypeKey;
		}

		public void setTaskTypeKey(String taskTypeKey) {
			this.taskTypeKey = taskTypeKey;
		}

		public String getTaskType() {
			return taskType;
		}

		public void setTaskType(String taskType) {
			this.taskType = taskType;
		}

		public String getOrgComCode() {
			return orgComCode;
		}

		public void setOrgComCode(String orgComCode) {
			this.orgComCode = orgComCode;
		}

		public String getCurrentDate() {
			return currentDate;
		}

		public void setCurrentDate(String currentDate) {
			this.currentDate = currentDate;
		}

		public String getExitsConfig() {
			return exitsConfig;
		}

		public void setExitsConfig(String exitsConfig) {
			this.exitsConfig = exitsConfig;
		}

		public String getActionFlag() {
			return actionFlag;
		}

		public void setActionFlag(String actionFlag) {
			this.actionFlag = actionFlag;
		}

		public String getForbiddenMessage() {
			return forbiddenMessage;
		}

		public void setForbiddenMessage(String forbiddenMessage) {
			this.forbiddenMessage = forbiddenMessage;
		}

		public String getBeginningTime() {
			return beginningTime;
		}

		public void setBeginningTime(String beginningTime) {
			this.beginningTime = beginningTime;
		}

		public String getClosingTime() {
			return closingTime;
		}

		public void setClosingTime(String closingTime) {
			this.closingTime = closingTime;
		}

	}
}
