/*
 * Carries an optional context string, header map and Data body. Getters turn a null context into
 * an empty string and null headers into a new empty map on each call, so writes to that map are
 * not kept.
 */
package com.renvaza;

import java.util.HashMap;
import java.util.Map;

public class Message {
    private String context;
    private Map<String, String> headers;
    private Data body;

    public Message(Data body) {
        this.body = body;
    }

    public Message(Map<String, String> headers, Data body) {
        this.headers = headers;
        this.body = body;
    }

    public Message(String context, Map<String, String> headers, Data body) {
        this.context = context;
        this.headers = headers;
        this.body = body;
    }

    public Data getBody() {
        return body;
    }

    public String getContext() {
        return context == null ? "" : context;
    }

    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<>(4) : headers;
    }
}
