/*
 * Holds the settings for one server environment: the environment, app ids, keys, URLs and a list
 * of servers, each tagged with a category. The URL methods scan that list in order and expand each
 * matching server into base URLs through ServerInfo.buildBaseUrls. They pick the first result, and
 * throw when a Web server is required and the list has none. servers must be set before any of
 * these methods run.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.constant.ServerCategory;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerConfig implements MinifyDisabledObject, Serializable {

    private Env env;
    private String paymentKey;
    private int version;
    private String pushServerUrl;
    private String webUrl;
    private List<ServerInfo> servers;


    private String whiteboardAppName;
    private int whiteboardAppId;
    private int imServiceAppId;
    private int mediaAppId;

    private String serviceName;

    public enum Env {
        Develop,
        Test,
        Production,
        PreRelease;

        public String getDesc() {
            // All four constants have a case here. The default branch lets the method compile with
            // a return on every path.
            switch (this) {
                case Develop:
                    return BaseSharedObjects.INSTANCE.getString(R.string.env_develop);
                case Test:
                    return BaseSharedObjects.INSTANCE.getString(R.string.env_test);
                case Production:
                    return BaseSharedObjects.INSTANCE.getString(R.string.env_production);
                case PreRelease:
                    return BaseSharedObjects.INSTANCE.getString(R.string.env_pre);
                default:
                    return BaseSharedObjects.INSTANCE.getString(R.string.env_unknown);
            }
        }
    }

    /**
     * Gathers the base URLs of every server in the category, in list order. Each server adds its
     * host-name URL first, then its IP URLs. For example, servers Web{h,[i1,i2]}, Other{...},
     * Web{g,[]} give, for Web: h, i1, i2, g, each with its protocol and port. No match gives an
     * empty array.
     */
    public String[] getServersBaseUrl(ServerCategory serverCategory) {
        ArrayList<String> listServersBaseUrl = new ArrayList<>();
        for (int i = 0; i < servers.size(); ++i) {
            if (serverCategory.equals(servers.get(i).getCategory())) {
                Collections.addAll(listServersBaseUrl, servers.get(i).buildBaseUrls());
            }
        }
        return listServersBaseUrl.toArray(new String[listServersBaseUrl.size()]);
    }

    public String getDefaultServersBaseUrl() {
        // The first entry is the host-name URL of the first Web server in the list.
        String[] array = getServersBaseUrl(ServerCategory.Web);
        if (array != null && array.length > 0) {
            return array[0];
        }

        throw new RuntimeException("No DefaultServersBaseUrl found");
    }

    /**
     * url moved onto the first server of the category, keeping its path: "https://a.example/x"
     * with a server http 127.0.0.1:80 gives "http://127.0.0.1:80/x". url itself when this config
     * names no server of the category.
     */
    public String getServerUrl(ServerCategory serverCategory, String url) {
        String[] array = getServersBaseUrl(serverCategory);
        return array.length == 0 ? url : array[0] + URI.create(url).getRawPath();
    }

    public ServerInfo getCurrentWebServerInfo() {
        // Returns the first Web server in list order, or throws when there is none.
        for (int i = 0; i < servers.size(); ++i) {
            if (ServerCategory.Web.equals(servers.get(i).getCategory())) {
                if (servers.get(i) != null) {
                    return servers.get(i);
                }
            }
        }

        throw new RuntimeException("No WebServer found");
    }

    public Env getEnv() {
        return env;
    }

    public int getImServiceAppId() {
        return imServiceAppId;
    }

    public int getMediaAppId() {
        return mediaAppId;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public String getPushServerUrl() {
        return pushServerUrl;
    }

    public List<ServerInfo> getServers() {
        // A read-only view. Writes through it throw UnsupportedOperationException, while later
        // changes to the underlying list still show through.
        return Collections.unmodifiableList(servers);
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getVersion() {
        return version;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getWhiteboardAppId() {
        return whiteboardAppId;
    }

    public String getWhiteboardAppName() {
        return whiteboardAppName;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
