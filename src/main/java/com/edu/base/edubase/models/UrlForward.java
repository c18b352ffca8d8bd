/*
 * Describes where to send the user and is read by Gson from title, cls, actData, ctlData and
 * action. action() turns the action text into the Action enum, and createWeb and createCtrl parse
 * the JSON held in actData and ctlData. createIntent and createBundle put the web url, the query
 * with its placeholders filled by getQuery, the extra data and a token flag under the same fixed
 * keys.
 */
package com.edu.base.edubase.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.DefGSon;
import com.google.gson.annotations.SerializedName;

public class UrlForward implements MinifyDisabledObject
{
    private static final String TAG = "TApp:UrlForward";
    /**
     * Placeholders that getQuery replaces in a query string with session values.
     */
    private static final String TICKET = "_TICKET_";
    private static final String DEVICEID = "_DEVICEID_";
    private static final String MYUID = "_MYUID_";
    private static final String VERSION = "_VERSION_";
    @SerializedName("title")
    private String title;

    @SerializedName("cls")
    private String cls;

    /**
     * Holds JSON that createWeb parses into a Web object, not plain text.
     */
    @SerializedName("actData")
    private String data;

    @SerializedName("ctlData")
    private String ctrl;

    @SerializedName("action")
    private String action;

    public UrlForward(String cls, String title, String action, String data, String ctrl)
    {
        this.cls = cls;
        this.title = title;
        this.action = action;
        this.data = data;
        this.ctrl = ctrl;
        BaseLog.i(TAG, "cotor: " + toString());
    }

    public Action action()
    {
        // Upper-casing lets "enterH5" match ENTERH5. A null or unknown action throws inside this
        // block and maps to DEFAULT.
        try
        {
            return Action.valueOf(action.toUpperCase());
        } catch (Exception ex)
        {
            return Action.DEFAULT;
        }
    }

    public Web createWeb()
    {
        BaseLog.i(TAG, "createWeb: " + data);
        return DefGSon.gson.fromJson(data, Web.class);
    }

    public Ctrl createCtrl()
    {
        BaseLog.i(TAG, "createCtrl: " + ctrl);
        return DefGSon.gson.fromJson(ctrl, Ctrl.class);
    }

    // Fills the placeholders in the web query with the ticket and the current session values
    private static String getQuery(Web web, String ticket)
    {
        String query = web.query;
        // An empty query yields null, so the receiver gets a null query extra.
        if (StringUtils.isEmpty(query))
        {
            return null;
        }

        if (query.indexOf(TICKET) >= 0)
        {
            // A null ticket blanks the placeholder. With no ticket and uid 42,
            // "t=_TICKET_&u=_MYUID_" becomes "t=&u=42".
            query = query.replaceAll(TICKET, (ticket != null)?ticket:"");
        }

        if (query.indexOf(MYUID) >= 0)
        {
            query = query.replaceAll(MYUID, String.valueOf(BaseModelHelper.myUid()));
        }

        if (query.indexOf(DEVICEID) >= 0)
        {
            query = query.replaceAll(DEVICEID, String.valueOf(BaseSharedObjects.INSTANCE.getDeviceInfo().getDeviceId()));
        }
        if(query.indexOf(VERSION) >= 0)
        {
            query = query.replaceAll(VERSION, String.valueOf(BaseSharedObjects.INSTANCE.getApplication().getVersionCode()));
        }
        return query;
    }

    public Intent createIntent(Context context, Class<?> clz, boolean webNeedToken, String ticket)
    {
        Intent intent = new Intent(context, clz);
        Web web = createWeb();
        // When actData parses to null, the intent carries only its target class.
        if (web != null)
        {
            // createBundle uses the same keys, so a receiver reads the same names from either
            // source.
            intent.putExtra("url_tag", web.url);
            intent.putExtra("query_tag", getQuery(web, ticket));
            intent.putExtra("extra_data_tag", web.data);
            intent.putExtra("web_need_token", webNeedToken);
        }

        return intent;
    }

    public Bundle createBundle(boolean webNeedToken, String ticket)
    {
        Bundle bundle = new Bundle();
        Web web = createWeb();
        if (web != null)
        {
            bundle.putString("url_tag", web.url);
            bundle.putString("query_tag", getQuery(web, ticket));
            bundle.putString("extra_data_tag", web.data);
            bundle.putBoolean("web_need_token", webNeedToken);
        }

        return bundle;
    }

    public String getCls()
    {
        return cls;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return "UrlForward{" +
                "action:" + action +
                ",data:" + data +
                ",ctrl:" + ctrl +
                '}';
    }

    public static class Web
    {
        public String url;
        public String query;
        public String data;
    }

    public static class Ctrl
    {
        public String alert;
    }

    public enum Action
    {
        ENTERH5,
        ENTERCALLING,
        ENTERLESSONS,
        ACTIVITY,
        DEFAULT
    }


}
