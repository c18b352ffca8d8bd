/*
 * Describes one version of an agreement: its text, version number, how it must be acknowledged and
 * when it was. create builds a local item that leaves type, versionName, desc and ackTime unset.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;

import org.joda.time.DateTime;

public class AgreementItem implements MinifyDisabledObject {
    /**
     * These are the ackType values; Agreement treats any value other than OnlyRead as needing
     * confirmation.
     */
    public static final int NeedConfirm = 1;
    public static final int NeedRead = 2;
    public static final int OnlyRead = 3;

    public String type;
    public String title;
    public String content;
    public int versionId;
    public String versionName;
    public String desc;
    public int ackType;
    public DateTime ackTime;

    public static AgreementItem create(int versionId, String title, String content, int ackType) {
        AgreementItem item = new AgreementItem();
        item.content = content;
        item.title = title;
        item.versionId = versionId;
        item.ackType = ackType;
        return item;
    }

    @Override
    public String toString() {
        return "AgreementItem:{" +
                "title: " + title +
                " ,versionId: " + versionId +
                " ,versionName: " + versionName +
                " ,content: " + content +
                " ,desc: " + desc +
                " ,ackType: " + ackType +
                " ,ackTime: " + ackTime +
                "}";
    }
}
