package com.edu.base.edubase.hiido;

public class ApiErrorStat extends BaseStat {

    public ApiErrorStat() {
        super("EvtApiErrors");
    }

    /**
     * 上报API调用失败事件
     *
     * @param api    失败的API名(URL)
     * @param code   错误码
     * @param info   包含了错误信息
     * @param params 请求参数
     */
    public void report(String api, int code, String info, String params) {
        // The API name goes in the mod slot, and the code is sent as its decimal string.
        reportFailure(api, String.valueOf(code), info, params);
    }
}
