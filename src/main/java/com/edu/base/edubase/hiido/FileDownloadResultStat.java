/*
 * Reports download results under the URL's file extension as module, with size and speed written
 * into the parameter text.
 */
package com.edu.base.edubase.hiido;

import android.text.TextUtils;

import com.edu.base.base.utils.IoUtils;

/**
 * 文件下载结果
 *
 */
public class FileDownloadResultStat extends BaseStat {

    public FileDownloadResultStat() {
        super("EvtFileDownloadResult");
    }

    @Override
    public void reportSuccess(String url, String localPath) {
        long speed = 0;
        long size = 0;
        final long time = getUsedTime();
        if (!TextUtils.isEmpty(localPath)) {
            size = IoUtils.getFileSize(localPath);
            // Bytes divided by milliseconds, shown as K/s: 2,048,000 bytes in 1000 ms gives 2048.
            // A zero duration divides by -1, giving minus the size.
            speed = size / (time == 0 ? -1 : time);
        }
        super.reportSuccess(IoUtils.getFileExtension(url),
                String.format("url: %s, size: %d, speed: %dK/s", url, size, speed));
    }

    public void reportFailure(String error, String url) {
        reportFailure(IoUtils.getFileExtension(url), null, error,
                String.format("url: %s, size: -1, speed: -1K/s", url));
    }
}
