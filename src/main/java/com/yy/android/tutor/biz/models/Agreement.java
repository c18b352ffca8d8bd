/*
 * Holds one agreement type parsed by Gson, pairing the acknowledged version with a pending new
 * one; each accessor prefers the new version and falls back to the acknowledged one.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

public class Agreement implements MinifyDisabledObject {

    @SerializedName(value = "type")
    public String type;
    @SerializedName(value = "typeName")
    public String typeName;
    @SerializedName(value = "acked")
    public AgreementItem acked;
    @SerializedName(value = "new")
    public AgreementItem nw;

    /**
     * True only when a new version exists whose ackType is not OnlyRead.
     */
    public boolean needConfirm() {
        return nw != null ? nw.ackType != AgreementItem.OnlyRead : false;
    }

    public int ackType() {
        if (nw != null) {
            return nw.ackType;
        } else if (acked != null) {
            return acked.ackType;
        }
        return AgreementItem.OnlyRead;
    }

    public String getUrl() {
        if (nw != null) {
            return nw.content;
        } else if (acked != null) {
            return acked.content;
        } else {
            // Returns an empty string here, while getTitle returns null when neither version
            // exists.
            return "";
        }

    }

    public String getTitle() {
        if (nw != null) {
            return nw.title;
        } else if (acked != null) {
            return acked.title;
        } else {
            return null;
        }
    }

    public boolean isAgreed() {
        // Agreed means nothing is pending and the acked item is NeedConfirm; an acked OnlyRead
        // item, like the local soft agreement, never counts.
        return nw == null && acked != null && acked.ackType == AgreementItem.NeedConfirm;
    }

    @Override
    public String toString() {
        return "Agreement:{" +
                "type: " + type +
                ",typeName: " + typeName +
                ",acked: " + acked +
                ",new: " + nw +
                "}";
    }

}
