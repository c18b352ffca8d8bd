/*
 * Shows a single web fragment inside a non-swipeable pager and answers the commands that the page
 * posts. The adapter builds a V2WebViewFragment for HOME_PAGE_TAB on first request, caches it in
 * mFragmentList and registers this activity as its IPostMsg sink. onPostMsg parses each JSON
 * message into a SendDataStruct and acts on a few cmd values: it closes the activity, returns the
 * session token, or reports network and token errors. Replies go back through the same fragment
 * via onNativeMsg.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.edu.base.edubase.views.CommonToast;
import com.edu.base.edubase.views.SwipeControllableViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.student.views.v3.data.SendDataStruct;
import com.yy.android.tutor.student.views.v3.web.v2.IPostMsg;
import com.yy.android.tutor.student.views.v3.web.v2.V2WebViewFragment;
import com.yy.android.tutor.stuonetoone.R;

public class CreateWebViewActivity extends BaseV2WebFragmentActivity implements IPostMsg {

    private static final String TAG = "CreateWebViewActivity";

    @Override
    protected void initView() {
        mViewPager = (SwipeControllableViewPager) findViewById(R.id.fragment_viewPager);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setSwipeEnabled(false);//禁用滑动
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int idx) {
                // An index outside 0..TABS_COUNT-1 returns null. A fragment already stored in
                // mFragmentList is returned unchanged, so each index is built at most once.
                if (idx >= 0 && idx < TABS_COUNT) {
                    V2WebViewFragment f = null;
                    Log.d(TAG, "mFragViewPager.getItem, idx: " + idx);
                    if (mFragmentList[idx] != null) {
                        return mFragmentList[idx];
                    }
                    // Only HOME_PAGE_TAB builds a fragment. For any other in-range index f stays
                    // null, and that null is cached and returned.
                    switch (idx) {
                        case HOME_PAGE_TAB: {
                            //1. 创建对应的Fragment
                            v2WebViewFragment = new V2WebViewFragment();
                            //2. 获取Url
                            Bundle data = new Bundle();
                            data.putString("url_tag", url);
                            // The fragment receives need_title here; FeedbackWebActivity does not
                            // pass it.
                            data.putBoolean("need_title", true);
                            v2WebViewFragment.setArguments(data);
                            //3.设置标题栏监听事件
                            v2WebViewFragment.setTitleLeftClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Goes back in the fragment's WebView history while it has
                                    // any, and closes the activity only when there is none left.
                                    if (v2WebViewFragment.getWebView().canGoBack()) {
                                        v2WebViewFragment.getWebView().goBack();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                            f = v2WebViewFragment;

                            /**
                             * 初始化webView js回调给native的监听
                             */
                            initWebFragmentListener();
                            // This is the only place this activity is registered as the sink,
                            // right after v2WebViewFragment is assigned. The fragment's posted
                            // messages arrive in onPostMsg.
                            v2WebViewFragment.setIPostMsg(CreateWebViewActivity.this);
                        }
                        break;
                    }
                    mFragmentList[idx] = f;
                    return f;
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem reuses a fragment that the FragmentManager already holds
                // for this position, and calls getItem only when there is none.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String fragmentTag = fragment.getTag();
                Log.d(TAG, "instantiateItem fragmentTag = " + fragmentTag);
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS_COUNT;
            }

            /**
             * 返回POSITION_NONE，数据刷新时重新创建页面
             */
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
    }

    @Override
    public void onPostMsg(String jsonString) {
        Log.i(TAG, jsonString);
        Gson gson = new Gson();
        SendDataStruct sendDataStruct;
        try {
            // Malformed JSON throws JsonSyntaxException, which becomes null here. Gson also
            // returns null for empty input, and both cases are dropped by the check below.
            sendDataStruct = gson.fromJson(jsonString, SendDataStruct.class);
        } catch (JsonSyntaxException e) {
            sendDataStruct = null;
        }
        // 空包或无法解析的包无法回复，直接丢弃；没有 cmd 的包按未知命令回复
        if (sendDataStruct == null) {
            return;
        }
        // Mapping a null cmd to "" keeps the string switch from throwing NullPointerException; ""
        // matches no case and falls through to default.
        String cmd = sendDataStruct.cmd == null ? "" : sendDataStruct.cmd;
        switch (cmd) {
            // A command with an empty case is accepted silently, with no action and no reply,
            // unlike an unknown command.
            case "createWebview":

                break;
            case "closeWebview"://  关闭评价窗口
                closeEvaluateWindow();
                break;
            case "getToken":
                // The incoming struct is reused for the reply, so cmd and its other fields go back
                // unchanged, with data set to the session's UDB token.
                sendDataStruct.setData(Session.INSTANCE().getUDBToken());

                onNativeMsg("CreateWebViewActivity", sendDataStruct);
                break;
            case "callPhoneNumber":

                break;
            case "showPreview":


                break;
            case "closePreview":// 关闭课前H5页面

                break;
            case "showTeacherEvaluation"://  H5老师评价

                break;
            case "closeTeacherEvaluation":

                break;
            case "showReview"://  课后习题或者错题本


                break;
            case "showWrongBook":

                break;
            case "giveFeedback":
                break;
            case "editInformation"://  结课H5


                break;
            case "appSetup":

                break;
            case "reLogin":

                break;
            case "changeURL"://  H5输入验证码 URL地址 变动

                break;
            case "toClassroom":

                break;

            case "userInfoUpgraded":
            break;

            // NetWorkError and tokenError both reply with data "0". Only NetWorkError also shows a
            // toast asking the user to retry.
            case "NetWorkError": {
                sendDataStruct.setData("0");
                onNativeMsg(TAG, sendDataStruct);
                CommonToast.showShortToast("加载失败，请重试");
                break;
            }

            case "tokenError":
                sendDataStruct.setData("0");
                onNativeMsg(TAG, sendDataStruct);

                break;

            default:
                // 再增加一个错误处理,以便在JS代码里写错误的Cmd能在native代码里有个response;
                // 也便于调试，在UI层显示回复的内容
                sendDataStruct.setData("1");
                sendDataStruct.setMessage("Cmd not found");
                onNativeMsg(TAG, sendDataStruct);
                break;
        }
    }

    private void closeEvaluateWindow() {
        finish();
    }
    // 发送消息给js
    private void onNativeMsg(String key, SendDataStruct sendDataStruct) {
        // Replies go to v2WebViewFragment, the same fragment this activity was registered with in
        // getItem.
        v2WebViewFragment.onNativeMsg(key, sendDataStruct);
    }
}
