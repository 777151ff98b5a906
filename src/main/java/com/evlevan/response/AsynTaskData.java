/*
 * Carries a finished task's result to OnAsynTaskFinishedListener, tagged either by a name or by an
 * integer id; the constructor used decides which, and the other tag stays null or 0. The payload
 * is an untyped Object that the receiver casts, as the sync service does after matching the name.
 */
package com.evlevan.response;

/**
 * Model to set AsynServer data to send data to Interface class for Run time Interface.
 */

public class AsynTaskData {
    private String asynTaskName;
    private int asynTaskId;
    private Object data;

    public AsynTaskData(){

    }

    public AsynTaskData(String asynTaskName, Object data){
        this.asynTaskName = asynTaskName;
        this.data = data;
    }

    public AsynTaskData(int asynTaskId, Object data){
        this.asynTaskId = asynTaskId;
        this.data = data;
    }

    public String getAsynTaskName() {
        return asynTaskName;
    }

    public void setAsynTaskName(String asynTaskName) {
        this.asynTaskName = asynTaskName;
    }

    public int getAsynTaskId() {
        return asynTaskId;
    }

    public void setAsynTaskId(int asynTaskId) {
        this.asynTaskId = asynTaskId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
