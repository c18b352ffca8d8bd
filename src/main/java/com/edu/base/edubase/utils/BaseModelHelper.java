/*
 * Answers questions about the signed-in user, session and app configuration by reading shared
 * singletons: the current role, paid status, mobile number, server time, uid and device info. Role
 * checks return false when there is no current user, while amIRole falls back to Anonymous. A
 * reflection helper maps the values of a class's public static final int fields to their names.
 */
package com.edu.base.edubase.utils;

import android.content.Context;
import android.util.SparseArray;

import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.utils.ReadonlySparseArray;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.interfaces.ISession;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.BizConfigs;
import com.edu.base.edubase.models.Role;
import com.edu.base.edubase.models.User;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.joda.time.DateTime;

public class BaseModelHelper {

    /**
     * Each amI method compares enum identity, so a user with no role also gives false.
     */
    public static boolean amITeacher() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Teacher);
    }

    public static boolean amIStudent() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Student);
    }

    public static boolean amIParent() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Parent);
    }

    /**
     * With no current user this returns false, even though amIRole reports Anonymous in the same
     * case.
     */
    public static boolean amIAnonymous() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Anonymous);
    }

    public static boolean amIConsultant() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Consultant);
    }

    public static boolean amISupport() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null ? false : (me.getRole() == Role.Support);
    }

    public static Role amIRole() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        return me == null || me.getRole() == null ? Role.Anonymous : me.getRole();
    }

    public static boolean haveIPaid() {
        ISession currSession = BaseSharedObjects.INSTANCE.getSession();
        return currSession == null ? false : currSession.isPaid();
    }

    public static String myMobile() {
        User me = BaseSharedObjects.INSTANCE.getCurrentUser();
        // Gives an empty string only when there is no current user; otherwise it returns whatever
        // the user holds.
        return me == null ? "" : me.getMobile();
    }

    public static long getCurrentServerTimeMillis() {
        // Unlike haveIPaid, no null check is made, so calling this with no session throws
        // NullPointerException.
        return BaseSharedObjects.INSTANCE.getSession().getCurrentServerTimeMillis();
    }

    public static DateTime getCurrentServerTime() {
        return BaseSharedObjects.INSTANCE.getSession().getCurrentServerTime();
    }

    /**
     * getFields also returns inherited public fields. Only fields of primitive type int qualify,
     * not Integer or long. Example: public static final int A = 1, B = 2 gives {1: "A", 2: "B"}.
     * When two fields share a value, the one visited later replaces the earlier name.
     */
    public static ReadonlySparseArray<String> getNamesOfPublicIntConstFields(Class<?> clz) {
        if (clz == null) {
            throw new NullPointerException("clz is null");
        }

        Field[] fields = clz.getFields();
        SparseArray<String> result = new SparseArray<>();
        // Find out all public static final int field.
        for (Field f : fields) {
            int modifiers = f.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || !Modifier.isFinal(modifiers)) {
                continue;
            }

            Class<?> fieldType = f.getType();
            if (fieldType == null || !fieldType.equals(int.class)) {
                continue;
            }

            try {
                String fieldName = f.getName();
                // A null receiver is accepted because the field is known to be static here; if
                // access fails, the field is skipped after the stack trace is printed.
                int value = f.getInt(null);
                result.put(value, fieldName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return new ReadonlySparseArray<>(result, true);
    }

    public static Context appContext() {
        return BaseSharedObjects.INSTANCE.getApplication();
    }

    public static String getAppHost() {
        return getBizConfigs().getAppHost();
    }

    public static BizConfigs getBizConfigs() {
        // The same configs supply the download and upload host templates that BS2Helper formats.
        return MiscManager.getInstance().getBizConfigs();
    }

    public static DeviceInfo getDeviceInfo() {
        return BaseSharedObjects.INSTANCE.getDeviceInfo();
    }

    public static long getLastUid() {
        return BaseSharedObjects.INSTANCE.getLastUid();
    }

    public static long myUid() {
        return BaseSharedObjects.INSTANCE.getMyUid();
    }
}
