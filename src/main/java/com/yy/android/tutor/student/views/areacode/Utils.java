/*
 * Helpers that load the area lists from raw JSON resources and classify search input.
 */
package com.yy.android.tutor.student.views.areacode;

import com.edu.base.base.helper.ResHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.android.tutor.common.AppSharedObjects;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static <T> List<T> loadListFromRawByFile(int rawResId) {
        List<T> list = new ArrayList<T>();

        // The raw resource is read through the application context, so no caller context is
        // needed.
        String areaCodeStr = ResHelper.readRawTextFile(AppSharedObjects.INSTANCE.getApplication().getApplicationContext(), rawResId);

        Gson gson = new Gson();
        Type type = new TypeToken<List<AreaCodeData>>() {
        }.getType();

        // Gson parses the text as a list of AreaCodeData.
        return gson.fromJson(areaCodeStr, type);
    }

    /**
     * 判定输入是否全是字母
     */
    public static boolean isLetter(String c) {
        // Checks the whole string for ASCII letters only: "abc" is true, "ab1" is false, and the
        // empty string is true.
        return c.matches("^[a-zA-Z]*");
    }
}
