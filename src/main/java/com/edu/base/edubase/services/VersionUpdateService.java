/*
 * Asks the server for the newest version of this app on the Android platform and returns the
 * parsed reply. getNewVersion2 reads the app id from the shared application object and sends it
 * with the fixed Android terminal id to the update endpoint. The reply is parsed into
 * NewVersionInfo2, whose toString prints a summary of the identifying and download fields.
 */
package com.edu.base.edubase.services;

import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.constant.TerminalId;
import com.edu.base.edubase.http.RxServiceBuilder;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class VersionUpdateService {

    public static Observable<NewVersionInfo2> getNewVersion2() {
        CommonApplication application = BaseSharedObjects.INSTANCE.getApplication();
        // The platform query value is always the Android terminal id; only appId varies, by
        // application.
        return new RxServiceBuilder().build(IService.class).requestNewVersion2(application.getAppId(), TerminalId.kTerminalAndroid);
    }

    public class NewVersionInfo2 {
        public String version;

        public String appId;

        public String appName;

        public int versionId;

        public String memo; // 这版更新说明

        public int platform;

        public int forceVerId;// 被强制更新的最小版本

        public String downloadUrl; // 下载地址

        public String md5;

        public int pakSize; //包大小(byte)

        public String upgradeInfo; // json格式的在线配置信息

        public long updateTime;

        public long publishTime;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The summary leaves out memo, upgradeInfo and the two timestamps; all the int fields
            // go through %d.
            sb.append(String.format(
                    "VersionInfo{"
                            + "appId = %s, appName= %s, platform = %d, downloadUrl = %s, version = %s,"
                            + "versionId=%d, forceVerId = %d, md5= %s, pakSize = %d}",
                    appId,
                    appName,
                    platform,
                    downloadUrl,
                    version,
                    versionId,
                    forceVerId,
                    md5,
                    pakSize));
            return sb.toString();
        }
    }

    private interface IService {

        @GET("/api/v2/misc/app-updateinfo")
        Observable<NewVersionInfo2> requestNewVersion2(@Query("appId") String appId, @Query("platform") int platform);

    }
}
