/*
 * IOException wrapper that pairs a caught exception with an optional parsed Response. It reduces
 * the pair to an ApiError code and hint text, where the response's code wins and otherwise the
 * exception type picks the code.
 */
package com.edu.base.edubase.models;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class ApiHttpError extends IOException {
    private Exception exception;
    private Response response;

    public ApiHttpError(Exception ex, Response resp) {
        super(ex);
        exception = ex;
        response = resp;
    }

    /**
     * Order matters: ConnectException and SocketTimeoutException are IOExceptions, so they must be
     * tested before the generic IOException branch. With neither a response nor an exception,
     * every instanceof fails and the result is ResponseNil (-5).
     */
    public int getErrorCode() {
        if (response != null) {
            return response.getCode();
        }
        if (exception instanceof HttpException) {
            return ((HttpException)exception).code();
        } else if (exception instanceof ConnectException) {
            return ApiError.NetworkError.getCode();
        } else if (exception instanceof SocketTimeoutException) {
            return ApiError.SocketTimeout.getCode();
        } else if (exception instanceof IOException) {
            return ApiError.UnexpectedError.getCode();
        } else {
            return ApiError.ResponseNil.getCode();
        }
    }

    public boolean isTimeOut() {
        return exception != null && exception instanceof SocketTimeoutException;
    }

    private String stack() {
        return exception == null? "null": Log.getStackTraceString(exception);
    }

    public String getErrorHint() {
        return ApiError.descOf(getErrorCode());
    }

    /**
     * getMessage appends the wrapped exception's full stack trace, while toString returns only the
     * hint.
     */
    @Override
    public String getMessage() {
        return getErrorHint() + ",Exception=" + stack();
    }


    public boolean isResponse() {
        return response != null;
    }


    @Override
    public String toString() {
        return getErrorHint();
    }


}
