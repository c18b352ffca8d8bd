/*
 * Reports upload results under the local file's extension as module, with size, speed and the
 * speed limit in the parameter text.
 */
package com.edu.base.edubase.hiido;

import android.text.TextUtils;

import com.edu.base.base.utils.IoUtils;

/**
 * 文件上传结果
 *
 */
public class FileUploadResultStat extends BaseStat {

    public FileUploadResultStat() {
        super("EvtFileUploadResult");
    }

    public void reportSuccess(String localPath, String urlPath, int avgSpeedInBytes) {
        // A null or empty local path sends nothing at all.
        if (!TextUtils.isEmpty(localPath)) {
            long time = getUsedTime();
            if (time == 0) {
                time = -1;
            }
            long size = IoUtils.getFileSize(localPath);
            // Speed in KiB/s: 1,048,576 bytes over 2000 ms gives 1000*1048576/(2000*1024) = 512. A
            // zero duration becomes -1, so the speed comes out negative.
            long speed = 1000 * size / (time * 1024);

            // The limit is avgSpeedInBytes/1024 with integer division, so any value under 1024
            // shows as 0.
            reportSuccess(IoUtils.getFileExtension(localPath),
                    String.format("url: %s, size: %dbytes, speed: %dK/s, limit: %dK/s",
                            urlPath, size, speed, avgSpeedInBytes / 1024));
        }
    }

    public void reportFailure(String error, String localPath, int avgSpeedInBytes) {
        if (!TextUtils.isEmpty(localPath)) {
            long time = getUsedTime();
            if (time == 0) {
                time = -1;
            }
            long size = IoUtils.getFileSize(localPath);
            long speed = 1000 * size / (time * 1024);
            reportFailure(IoUtils.getFileExtension(localPath), null, error,
                    String.format("size: %dbytes, speed: %dK/s, limit: %dK/s",
                            size, speed, avgSpeedInBytes / 1024));
        }
    }
}
