/*
 * One stage of an order's history: a task type and the timed actions recorded for it.
 */
package com.draberia.aep.bean;

import java.util.List;

/**
 * 订单跟踪的一个环节（MULTIQUOTES/History）
 */
public class OrderTrack {

    String taskType;
    /**
     * Has no initial value, unlike Attrs.row, so getActions returns null until setActions is
     * called.
     */
    List<Action> actions;

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * Static, so an Action can be created without an OrderTrack instance, for example by
     * reflection-based parsers. Its time is a String kept exactly as given.
     */
    public static class Action {
        String operateTime;
        String actionName;

        public String getOperateTime() {
            return operateTime;
        }

        public void setOperateTime(String operateTime) {
            this.operateTime = operateTime;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }
    }
}
