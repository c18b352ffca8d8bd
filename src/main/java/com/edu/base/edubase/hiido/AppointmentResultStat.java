/*
 * Reports appointment loading results with no module; a failure's int error code is sent in string
 * form.
 */
package com.edu.base.edubase.hiido;

/**
 * 约课信息加载
 *
 */
public class AppointmentResultStat extends BaseStat {

    public AppointmentResultStat() {
        super("EvtLoadAppointment");
    }

    public void reportSuccess(String data) {
        reportSuccess(null, data);
    }

    public void reportFailure(int error, String msg, String data) {
        reportFailure(null, String.valueOf(error), msg, data);
    }
}
