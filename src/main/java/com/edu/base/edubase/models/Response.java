package com.edu.base.edubase.models;

import com.google.gson.a.c;

public class Response {
    @c(a = "errno")
    private int errno = 0;

    @c(a = "error")
    private String error;

    /**
     * Leaves errno at 0 and error null.
     */
    Response() {

    }

    public Response(int errno, String error) {
        this.errno = errno;
        this.error = error;
    }

    /**
     * getCode returns errno and getMsg returns error.
     */
    public int getCode() {
        return errno;
    }

    public String getMsg() {
        return error;
    }
}
