package com.yy.hiidostatis.api;

import com.edu.base.base.utils.log.BaseLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hiido statistics SDK, a statistics service that is not rebuilt: it logs each
 * reported record and keeps it in memory under its act (table), readable with getReported; it
 * sends nothing anywhere.
 */
public class HiidoSDK {
    private final Map<String, List<StatisContent>> reported = new LinkedHashMap<String, List<StatisContent>>();

    public synchronized void reportStatisticContent(String act, StatisContent content, boolean realTime, boolean retry) {
        BaseLog.i("HiidoSDK", act + " " + content);
        List<StatisContent> list = reported.get(act);
        if (list == null) {
            list = new ArrayList<StatisContent>();
            reported.put(act, list);
        }
        list.add(content);
    }

    /** The records reported under act so far, oldest first (a copy). */
    public synchronized List<StatisContent> getReported(String act) {
        List<StatisContent> list = reported.get(act);
        return list == null ? new ArrayList<StatisContent>() : new ArrayList<StatisContent>(list);
    }
}
