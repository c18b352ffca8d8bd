/*
 * Tracks one replay session: reset starts it and counts a first play, setResume and setPause add
 * play counts and accumulate playing time, and report sends the totals and then zeroes the
 * counters.
 */
package com.edu.base.edubase.hiido;

import android.os.SystemClock;

/**
 * 回放上报
 *
 */
public class WatchRecordingStat extends BaseStat {

    private String mReplayId = null;
    private long mRecMs = 0;

    private boolean mPlaying = false;
    private long mPlayingDurationMs = 0;
    private long mPlayCount = 0;
    private long mLastPlayTime = 0;

    public WatchRecordingStat() {
        super("EvtWatchRecording");
    }

    /**
     * 重置统计
     *
     * @param replayId ID
     * @param recMs    录像时长
     */
    public void reset(String replayId, long recMs) {
        setBegin();
        mReplayId = replayId;
        mRecMs = recMs;
        mPlayingDurationMs = 0;
        mPlayCount = 0;
        mPlaying = false;
        setResume();
    }

    /**
     * 回放/继续播放
     */
    public void setResume() {
        // Ignored while already playing, so repeated resumes don't raise the count.
        if (!mPlaying) {
            mPlaying = true;
            ++mPlayCount;
            mLastPlayTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 暂停播放
     */
    public void setPause() {
        if (mPlaying) {
            mPlaying = false;
            mPlayingDurationMs += SystemClock.elapsedRealtime() - mLastPlayTime;
        }
    }

    /**
     * 上报回放事件
     */
    public void report() {
        // Pauses first so time up to now is counted. Example: reset at 0, pause at 5000, resume at
        // 8000 and report at 10000 ms give plays 2 and playDuration 7000.
        setPause();
        if (mPlayCount > 0) {
            reportSuccess("Watch", String.format("replayId:'%s', plays:%d, recDuration:%d, playDuration:%d",
                    mReplayId, mPlayCount, mRecMs, mPlayingDurationMs));
        }
        // Replay ID and recording length are kept, and playback is left paused, so the next resume
        // counts as a new play.
        this.mPlayingDurationMs = 0;
        this.mPlayCount = 0;
    }
}
