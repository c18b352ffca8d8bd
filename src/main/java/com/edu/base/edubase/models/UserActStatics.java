package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.c;

public class UserActStatics implements MinifyDisabledObject
{
    @c(a = "eventId")
    private final String eventId;

    @c(a = "label")
    private final String label;

    @c(a = "path")
    private final String path;

    @c(a = "content")
    private final String content;

    @c(a = "duration")
    private final String duration;

    @c(a = "result")
    private final String result;

    @c(a = "from")
    private final String from;

    /**
     * Duration is taken as a long and stored as text. For example, 1500 becomes "1500".
     */
    public UserActStatics(String eventId, String label, String path, String content, long duration, String result, String from)
    {
        this.eventId = eventId;
        this.label = label;
        this.path = path;
        this.content = content;
        this.from = from;
        this.duration = String.valueOf(duration);
        this.result = result;
    }
}
