/*
 * Counts timer ticks: each tick increments the count before the callback runs, and stop(), which
 * start() also calls, resets it to zero; the total count is only stored and returned for callers.
 */
package com.edu.base.base.utils;

/**
 * <p>
 * 计数定时器
 * <p>
 * 基于{@link TutorTimer}，每次定时触发时计数加一，停止时计数清零
 */

public class TutorCountTimer extends TutorTimer {

    /**
     * 当前的定时计数
     */
    private int mCount = 0;

    /**
     * 总定时计数
     */
    private int mTotalCount = 0;

    @Override
    protected void onTimeout() {
        // Raised before the callback so the callback reads the new value.
        mCount++;
        super.onTimeout();
    }

    @Override
    public void stop() {
        mCount = 0;
        super.stop();
    }

    public int getCount() {
        return mCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }
}
