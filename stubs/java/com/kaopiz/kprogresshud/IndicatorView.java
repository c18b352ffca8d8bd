package com.kaopiz.kprogresshud;

/**
 * Stands in for the interface of this name in com.kaopiz:kprogresshud (not served by Maven
 * Central), written from KProgressHUD's calls: an indicator drawn in one colour.
 */
interface IndicatorView {
    void setColor(int color);
}
