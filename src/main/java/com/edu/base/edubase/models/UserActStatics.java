/*
 * Immutable record of one user action event, written by Gson under the names given in
 * SerializedName.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

public class UserActStatics implements MinifyDisabledObject
{
    @SerializedName("eventId")
    private final String eventId;

    @SerializedName("label")
    private final String label;

    @SerializedName("path")
    private final String path;

    @SerializedName("content")
    private final String content;

    @SerializedName("duration")
    private final String duration;

    @SerializedName("result")
    private final String result;

    @SerializedName("from")
    private final String from;

    public UserActStatics(String eventId, String label, String path, String content, long duration, String result, String from)
    {
        this.eventId = eventId;
        this.label = label;
        this.path = path;
        this.content = content;
        this.from = from;
        // Duration arrives as a long but is kept as text, so 1500 is sent as "1500".
        this.duration = String.valueOf(duration);
        this.result = result;
    }
}
