/*
 * Contract for downloading a file by URL, either asynchronously (optionally to a given path) or
 * synchronously; a listener receives progress, failure, or success with the saved File, and the
 * URL is also the key for isDownloading and cancelDownload.
 */
package com.edu.base.edubase.interfaces;

import java.io.File;
import java.io.IOException;

public interface IDownloader {

    void downloadFile(String url, IDownloader.IDownloadListener listener);

    void downloadFile(String url, String savePath, IDownloader.IDownloadListener listener);

    void syncDownloadFile(String url, IDownloader.IDownloadListener listener) throws IOException;

    boolean isDownloading(String url);

    void cancelDownload(String url);

    interface IDownloadListener {
        void onFailed(String url, Throwable e);

        void onProgress(String url, long progress, long total);

        void onSucceed(String url, File path);
    }
}
