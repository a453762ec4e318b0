package com.sysavio.convert_rewards.util;

/**
 * Interface to get notified when required tasks are completed.
 */
public interface Callback {
    /**
     * Notifies when the task is completed.
     */
    void onComplete();
}
