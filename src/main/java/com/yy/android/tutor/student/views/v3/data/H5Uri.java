/*
 * Holds action names as string constants, such as opening a classroom, getting a token or closing
 * a nested web view; the class only stores them and does no dispatch itself. Each value is its
 * field name with the first letter lower-cased, except NetWorkError, whose value keeps the
 * capital. Java string comparison is case-sensitive, so code matching these strings must use the
 * exact spelling.
 */
package com.yy.android.tutor.student.views.v3.data;

import com.edu.base.base.interfaces.MinifyDisabledObject;

/**
 * h5跳转
 */
public final class H5Uri implements MinifyDisabledObject {

    public final static String ToClassroom = "toClassroom";

    // 报告错误
    public final static String NetWorkError = "NetWorkError";

    // 测试网络
    public final static String CheckNetwork = "checkNetwork";

    //创建嵌套的
    public final static String CreateWebview = "createWebview";

    //关闭嵌套的
    public final static String CloseWebview = "closeWebview";

    //token超时
    public final static String TokenError = "tokenError";

    //获取token
    public final static String GetToken = "getToken";

    public final static String AppSetup = "appSetup";

    public final static String ChangeURL = "changeURL";

    //登录
    public final static String ReLogin = "reLogin";

    //拨号
    public final static String CallPhoneNumber = "callPhoneNumber";

    // 显示预览(点亮)
    public final static String ShowPreview = "showPreview";

    // 显示复习(点亮)
    public final static String ShowReview = "showReview";

    // 打开老师评价dialog
    public final static String ShowTeacherEvaluation = "showTeacherEvaluation";

    // 关闭老师评价dialog
    public final static String CloseTeacherEvaluation = "closeTeacherEvaluation";

    // 关闭预习
    public final static String ClosePreview = "closePreview";

    // 打开错题本
    public final static String ShowWrongBook = "showWrongBook";

    // 编辑个人信息
    public final static String EditInformation = "editInformation";

    public final static String GiveFeedback = "giveFeedback";

    public final static String UserInfoUpgraded = "userInfoUpgraded";
}
