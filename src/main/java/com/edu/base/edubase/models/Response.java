/*
 * Error status read from the JSON keys "errno" and "error". errno starts at 0, so if Gson builds
 * one through the no-arg constructor and the key is absent, getCode returns 0.
 */
package com.edu.base.edubase.models;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("errno")
    private int errno = 0;

    @SerializedName("error")
    private String error;

    Response() {

    }

    public Response(int errno, String error) {
        this.errno = errno;
        this.error = error;
    }

    public int getCode() {
        return errno;
    }

    public String getMsg() {
        return error;
    }
}
