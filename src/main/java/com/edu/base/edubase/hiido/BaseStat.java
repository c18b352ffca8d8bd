/*
 * Base for event reporters: each instance has an event ID, a sequence number taken from a static
 * counter, and a start time set at construction. Each report method wraps its parameters in a
 * content object, turns it into JSON, and sends a UserActStatics record through MiscManager
 * together with the time elapsed since the start. Subclasses add typed helpers that call these
 * methods.
 */
package com.edu.base.edubase.hiido;

import android.os.SystemClock;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.UserActStatics;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.DefGSon;
import com.google.gson.annotations.SerializedName;

/**
 * Hiido 统计上报时的内容结构
 *
 */
public class BaseStat {
    
    /**
     * JSON body shared by plain success and failure reports; success leaves code and msg null.
     */
    public static class Content implements MinifyDisabledObject {
        @SerializedName("param")
        private final String param;

        @SerializedName("code")
        private final String code;

        @SerializedName("msg")
        private final String msg;

        public Content(String param, String code, String msg) {
            this.param = param;
            this.code = code;
            this.msg = msg;
        }

        public String toJson() {
            return DefGSon.gsonNil.toJson(this);
        }
    }

    /**
     * 带录像ID的上报内容
     */
    public static class LoadContent extends Content {
        /**
         * Adds the recording ID; code and msg are always passed as null.
         */
        @SerializedName("reId")
        private final String reId;

        public LoadContent(String param, String reId) {
            super(param, null, null);
            this.reId = reId;
        }
    }

    public static class HeartBeatContent implements MinifyDisabledObject {
        @SerializedName("ProId")
        private final int mProId;
        @SerializedName("SeqId")
        private final long mSeqId;
        @SerializedName("reId")
        private final String reId;
        @SerializedName("code")
        private final String code;
        @SerializedName("msg")
        private final String msg;
        @SerializedName("contentType")
        private final int contentType;
        @SerializedName("playVideo")
        private final int playVideo;
        @SerializedName("frameId")
        private final String frameId;


        /**
         * code and msg are fixed to null; the process ID and sequence number come from the caller,
         * which is reportHeartBeat.
         */
        public HeartBeatContent(int proId, long seqId, String reId, int contentType, int playVideo, String frameId) {
            this.mProId = proId;
            this.mSeqId = seqId;
            this.reId = reId;
            this.code = null;
            this.msg = null;
            this.contentType = contentType;
            this.playVideo = playVideo;
            this.frameId = frameId;
        }

        public String toJson() {
            return DefGSon.gsonNil.toJson(this);
        }
    }

    public static class LeaveContent {
        @SerializedName("reId")
        private final String reId;

        public LeaveContent(String reId) {
            this.reId = reId;
        }

        public String toJson() {
            return DefGSon.gsonNil.toJson(this);
        }
    }

    /**
     * Starts at 1; each constructed stat takes the next value as its uuid.
     */
    private static long s_uuid = 1;

    protected final String eventId;
    private final long uuid;
    private long beginTime;
    private long endTime = 0;

    public BaseStat(String eventId) {
        this.eventId = eventId;
        this.uuid = s_uuid++;
        setBegin();
    }

    public long getUsedTime() {
        // 0 marks the end as not yet taken, so the first call fixes the end time and later calls
        // return the same duration; setBegin does not clear it.
        if (endTime == 0) {
            setEnd();
        }
        return endTime - beginTime;
    }

    public void report(UserActStatics stat) {
        // Any Throwable from sending is printed and swallowed, so reporting never throws into the
        // caller.
        try {
            MiscManager.getInstance().reportEvent(stat);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public void reportSuccess(String mod, String param) {
        Content content = new Content(param, null, null);
        // The third and last fields are sent empty; the result label is success here and failure
        // in reportFailure.
        report(new UserActStatics(eventId, mod, "", content.toJson(), getUsedTime(), "success", ""));
    }

    public void reportFailure(String mod, String code, String msg, String param) {
        Content content = new Content(param, code, msg);
        report(new UserActStatics(eventId, mod, "", content.toJson(), getUsedTime(), "failure", ""));
    }

    /**
     * 播放心跳上报字段
     *
     * @param reId
     * @param contentType
     * @param playVideo
     * @param frameId
     */
    public void reportHeartBeat(String reId, int contentType, int playVideo, String frameId) {
        // Uses the fixed module Success and sends the sequence number as its own JSON field rather
        // than in a text prefix.
        HeartBeatContent content = new HeartBeatContent(CommonHelper.myPid(),uuid,reId, contentType, playVideo, frameId);
        report(new UserActStatics(eventId, "Success", "", content.toJson(), getUsedTime(), "success", ""));
    }

    public void reportLeave(String reId) {
        LeaveContent content = new LeaveContent(reId);
        report(new UserActStatics(eventId, "Success", "", content.toJson(), getUsedTime(), "success", ""));
    }

    /**
     * 带录像ID的成功上报
     * @param mod
     * @param param
     * @param reId 录像ID
     */
    public void reportLoad(String mod, String param, String reId) {
        LoadContent content = new LoadContent(param, reId);
        report(new UserActStatics(eventId, mod, "", content.toJson(), getUsedTime(), "success", ""));
    }

    /**
     * 在参数前加上进程ID和序号作为唯一标识
     * @param param
     * @return
     */
    public String createParam(String param) {
        // Example: pid 1234, uuid 3 and param x give "ProId: 1234, SeqId: 3, x".
        return "ProId: "+ CommonHelper.myPid() +", SeqId: " + uuid+", " + param;
    }

    public void setBegin() {
        //设置内部时间
        this.beginTime = SystemClock.elapsedRealtime();
    }

    public void setEnd() {
        //计算统计时间
        this.endTime = SystemClock.elapsedRealtime();
    }
}
