package com.mobile.tcsm.view.photoview.log;

/**
 * 日志接口声明
 */
public interface Logger {

    /**
     * Each method returns an int whose meaning is left to the implementation.
     */
    int v(String tag, String message);

    int v(String tag, String message, Throwable throwable);

    int i(String tag, String message);

    int i(String tag, String message, Throwable throwable);

    int w(String tag, String message);

    int w(String tag, String message, Throwable throwable);

    int d(String tag, String message);

    int d(String tag, String message, Throwable throwable);

    int e(String tag, String message);

    int e(String tag, String message, Throwable throwable);
}
