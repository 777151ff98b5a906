package com.evlevan.listener;

/**
 * Interface for Internet check
 */

public interface InternetCheckInterFace {
    /**
     * Callback that receives the result of an Internet check as a string.
     */
    void internetCheck(String internetCheck);
}
