/*
 * Provides a static logging facade in which every method forwards its arguments unchanged to one
 * shared EduLog instance, so callers never create or hold a logger themselves. The level, path and
 * suffix setters and the log-file queries all act on that same instance, so a change made through
 * one call is seen by every later caller in the process. The overloads differ only in the tag type
 * and in whether a message, a throwable or both are passed. Any filtering, formatting or file
 * output is left to EduLog.
 */
package com.edu.base.base.utils.log;

import java.io.File;
import java.util.regex.Pattern;

import rx.functions.Func0;

/**
 * 日志打印工具类
 */
public final class BaseLog {

    /**
     * Public and non-final, so assigning another EduLog here redirects every later call made
     * through this class; the default instance is created when the class loads.
     */
    public static EduLog log = new EduLog();

    /**
     * Sets the level on the shared instance, so it affects every caller of this class and not just
     * the one making the call.
     */
    public static void setLogable(int logLevel) {
        log.setLogable(logLevel);
    }

    public static boolean isLoggable(String tag, int level) {
        return log.isLoggable(tag, level);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log.v(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        log.v(tag, msg);
    }

    public static void v(Object tag, String msg, Throwable tr) {
        log.v(tag, msg, tr);
    }

    public static void v(Object tag, String msg) {
        log.v(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log.d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log.d(tag, msg);
    }

    public static void d(Object tag, String msg, Throwable tr) {
        log.d(tag, msg, tr);
    }

    public static void d(Object tag, String msg) {
        log.d(tag, msg);
    }

    /**
     * Hands over a supplier instead of a finished string, leaving it to EduLog when, or whether,
     * the message is built.
     */
    public static void d(String tag, Func0<String> messageFunc) {
        log.d(tag, messageFunc);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log.i(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log.i(tag, msg);
    }

    public static void i(Object tag, String msg, Throwable tr) {
        log.i(tag, msg, tr);
    }

    public static void i(Object tag, String msg) {
        log.i(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log.w(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        log.w(tag, tr);
    }

    public static void w(Object tag, String msg, Throwable tr) {
        log.w(tag, msg, tr);
    }

    public static void w(Object tag, String msg) {
        log.w(tag, msg);
    }

    public static void w(Object tag, Throwable tr) {
        log.w(tag, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log.e(tag, msg);
    }

    public static void e(Object tag, String msg, Throwable tr) {
        log.e(tag, msg, tr);
    }

    public static void e(Object tag, String msg) {
        log.e(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        log.wtf(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        log.wtf(tag, msg);
    }

    public static void wtf(String tag, Throwable tr) {
        log.wtf(tag, tr);
    }

    public static void wtf(Object tag, String msg) {
        log.wtf(tag, msg);
    }

    public static void wtf(Object tag, Throwable tr) {
        log.wtf(tag, tr);
    }

    public static void println(int priority, String tag, String msg) {
        log.println(priority, tag, msg);
    }

    public static void println(int level, String tag, String msg, Throwable tr) {
        log.println(level, tag, msg, tr);
    }

    public static String getLogFilePath() {
        return log.getLogFilePath();
    }

    public static void setLogPath(String logPath) {
        log.setLogPath(logPath);
    }

    public static void setLogSuffix(String logSuffix) {
        log.setLogSuffix(logSuffix);
    }

    /**
     * Closes the shared instance, but the field still refers to it afterward, so later calls
     * through this class still reach that closed logger.
     */
    public static void close() {
        log.close();
    }

    /**
     * 获取日志文件目录
     */
    public static File getLogDir() {
        return log.getLogDir();
    }

    /**
     * 获取最近的日志文件
     */
    public static File[] getRecentLogFiles() {
        return log.getRecentLogFiles();
    }

    /**
     * 获取最近的日志文件
     */
    public static File[] getRecentLogFiles(Pattern pattern) {
        // The pattern is forwarded as given, leaving it to EduLog to decide which files match it.
        return log.getRecentLogFiles(pattern);
    }
}
