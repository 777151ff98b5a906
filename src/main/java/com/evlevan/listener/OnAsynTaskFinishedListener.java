package com.evlevan.listener;

import com.evlevan.response.AsynTaskData;

/**
 * Interface to execute API request on After ASYNTASK finished
 */

public interface OnAsynTaskFinishedListener {
    /**
     * Called when a task finishes; asynTaskData carries the task's name or id and its result.
     */
    void onAsynTaskFinished(AsynTaskData asynTaskData);
}
