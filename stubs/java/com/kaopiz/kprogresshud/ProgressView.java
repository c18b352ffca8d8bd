package com.kaopiz.kprogresshud;

/**
 * Stands in for the interface of this name in com.kaopiz:kprogresshud (not served by Maven
 * Central), written from KProgressHUD's calls: a determinate indicator with a maximum.
 */
interface ProgressView {
    void setMax(int max);
}
