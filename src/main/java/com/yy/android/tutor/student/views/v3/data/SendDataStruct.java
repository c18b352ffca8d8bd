/*
 * Message envelope with a numeric cid, a cmd string, and untyped data and message payloads, each
 * reachable through public fields or matching accessors. toString renders it as JSON with a new
 * Gson on every call. Gson serializes the Object fields by their runtime type and leaves out null
 * fields, so cid 5, cmd "ping" and no payloads print as {"cid":5,"cmd":"ping"}.
 */
package com.yy.android.tutor.student.views.v3.data;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 跟 底层交互的包格式
 */
public class SendDataStruct implements MinifyDisabledObject {

    public long getCid() {
        return cid;
    }

    public String getCmd() {
        return cmd;
    }

    public Object getData() {
        return data;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    /**
     * 请求的命令ID
     */
    @SerializedName("cid")
    public long cid;

    /**
     *
     * 请求的命令字符串
     */
    @SerializedName("cmd")
    public String cmd;
    /**
     * 命令对应的json数据
     */
    @SerializedName("data")
    public Object data;

    @SerializedName("message")
    public Object message;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
