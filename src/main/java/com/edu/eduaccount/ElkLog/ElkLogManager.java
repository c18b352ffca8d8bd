/*
 * Records account SDK activity in two ways: each call writes a local log line and, when the log
 * task exists, queues a structured record on a remote project log task. An interface record is
 * made when a request starts and a callback record when its result arrives. generateInvokeTime
 * stores a start time per request id so that logCallbackResult can attach the elapsed delay. The
 * singleton keeps the app id, user id and login ext that initParams, setUid and setLoginExtKey
 * set, and copies them into every record built afterwards.
 */
package com.edu.eduaccount.ElkLog;

import android.content.Context;
import android.text.TextUtils;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.base.utils.logreport.EduProjectLogTask;
import com.edu.base.base.utils.logreport.EduProtoLogManager;
import com.edu.eduaccount.Constants;

import java.util.HashMap;
import java.util.Map;

public class ElkLogManager {
    private final static String LOGSTORE = "yy-100edu-client-accountsdk" ;
    public static final String ACTION_GETSMSCODE = "getsmscode";
    public static final String ACTION_GETREGEMAILCODE = "getregisteremailcode";
    public static final String ACTION_RECOVERPASS = "recoverpass";
    private static final String PROJECT = "yy-100edu-client-accountsdk";
    private static final String REGION = "cn-shenzhen";
    private EduProjectLogTask mEduLogTask;
    /**
     * Volatile so that the double-checked creation in shareInstance publishes a manager whose init
     * has already run.
     */
    private static volatile ElkLogManager instance;
    private String mAppId;
    private String mLoginExt=null;  // 透传参数
    private long mUid =0;
    /**
     * Start time in milliseconds per request id, filled by generateInvokeTime and emptied by
     * removeTimeDelay.
     */
    private Map<Long, Long> mReqTimes = new HashMap<>();  // key-value: reqid-timestamp

    public static ElkLogManager shareInstance (){
        if(instance == null) {
            synchronized (ElkLogManager.class) {
                if(instance == null){
                    ElkLogManager manager = new ElkLogManager();
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public LogContent logInterfaceCall(String tag, String action, String msg, int nReqid){
        BaseLog.i(tag, String.format("action：%s msg:%s, reqId:%d", action, msg,nReqid));
        // Returns null when no log task exists, so callers must check before touching the record.
        if(mEduLogTask != null) {
            LogContent lc = createLogContentI(action, msg, nReqid);
            mEduLogTask.addLogContent(lc);
            return lc;
        }
        return null;
    }

    public LogContent logInterfaceCall(String tag, String action, String msg, int nReqid,String ext){
        BaseLog.i(tag, String.format("action：%s msg:%s, reqId:%d", action, msg,nReqid));
        if(mEduLogTask != null) {
            LogContent lc = createLogContentI(action, msg, nReqid);
            mEduLogTask.addLogContent(lc);
            // A non-null ext replaces, for this record only, the login ext that createLogContentI
            // copied in.
            if(ext != null) lc.ext = ext;
            return lc;
        }
        return null;
    }

    public void logCallbackResult(String tag,String action,Constants.EDUACCOUNT_ERROR_CODE result, String msg, String errmsg,int nReqid){
        String logstr = "result:"+result.toString();
        if(!StringUtils.isEmpty(msg)) {
            logstr += ","+msg;
        }
        BaseLog.i(tag, String.format("action：%s log:%s, errmsg:%s, reqId:%d", action, logstr,errmsg,nReqid));
        // Taken before the null check, so the start time is dropped even when nothing is sent; a
        // request with no recorded start gets a delay of 0.
        long delay = removeTimeDelay(nReqid);
        if(mEduLogTask != null){
            // The result is collapsed to 0 for SUCCESS and -1 for any other code; the exact code
            // survives only in the text, such as "result:TIMEOUT,<msg>".
            LogContentCb lcc=createLogContentCB(action,logstr,result==Constants.EDUACCOUNT_ERROR_CODE.SUCCESS?0:-1,errmsg,nReqid);
            lcc.delay = delay;
            mEduLogTask.addLogContent(lcc);
        }
    }

    private long removeTimeDelay(long nReqid){
        // Both sides key on Long: generateInvokeTime widens the int id, and the int argument here
        // widens to long before boxing, so the lookup matches.
        Long timestamp = mReqTimes.remove(nReqid);
        return timestamp != null ? (System.currentTimeMillis()-timestamp):0;
    }

    private LogContent createLogContentI(String action, String msg, int nReqid){
        LogContent lc = new LogContent(msg);
        lc.setType("interface");
        lc.action = action;
        lc.ext = mLoginExt;
        lc.setUserId(mUid);
        lc.appid = mAppId;
        lc.reqid = nReqid;
        return lc;
    }

    private LogContentCb createLogContentCB(String action, String msg, int result, String errmsg,int nReqid){
        LogContentCb lcc = new LogContentCb(msg);
        lcc.setType("callback");
        lcc.action = action;
        lcc.ext = mLoginExt;
        lcc.setUserId(mUid);
        lcc.result = result;
        lcc.errmsg = errmsg;
        lcc.appid = mAppId;
        lcc.reqid = nReqid;
        return lcc;
    }

    public void setLoginExtKey(String ext,String guid){
        if(TextUtils.isEmpty(ext)){
            mLoginExt = guid;
        }else {
            mLoginExt = ext;
        }
    }

    private void init(){
        mEduLogTask = EduProtoLogManager.createProjectTask(PROJECT,REGION,LOGSTORE);
    }

    public void generateInvokeTime(int nReqid){
        // Negative ids are never timed, so their callbacks report a delay of 0.
        if(nReqid >= 0) {
            mReqTimes.put((long) nReqid, System.currentTimeMillis());
        }
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public void initParams(Context ctx, String appid){
        mAppId = appid;
    }


    public static class LogContent extends EduProjectLogTask.EduProtoContentLog{
        public String action;
        public String log;
        public int reqid;
        public String appid;
        public String ext;

        /**
         * Every record is stamped with its creation time and a fixed version string.
         */
        public LogContent(String msg) {
            generateTimestamp();
            setVersion("1.2.2");
            this.log = msg;
        }
    }


    public static class LogContentCb extends LogContent{
        public String errmsg;
        /**
         * Private, yet logCallbackResult sets it, which Java allows from the enclosing class.
         */
        private long delay;
        private int result;

        public LogContentCb(String msg) {
            super(msg);
        }
    }

}
