/*
 * Collects free-text feedback and posts it through DataReporter. A text watcher keeps a
 * remaining-character counter and the commit button's enabled state in step with the trimmed
 * input. Commit shows a loading dialog and replaces any earlier request's subscription with a new
 * one observed on the main thread. Success clears the text and shows a toast; failure shows a
 * toast that depends on whether the network is down. Back on the loading dialog, or destroying the
 * activity, releases the subscription so a late result no longer reaches the views.
 */
package com.yy.android.tutor.biz.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.models.DataReporter;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.NetworkHelper;
import com.edu.base.edubase.views.CommonToast;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.LoadingDialog;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.stuonetoone.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackWebActivity";
    /**
     * Package-visible so the static ContentWatcher can toggle it through its activity reference.
     */
    Button mCommitBtn;
    /**
     * The layout starts the counter at 200 and the commit button disabled; the views the text
     * watcher updates are found before it is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.feedback_title));
        titleBar.setLeftOnClickListener(new CloseListener(this));
        mCountView = (TextView) findViewById(R.id.feedback_count);
        mCommitBtn = (Button) findViewById(R.id.feedback_commit);
        mCommitBtn.setOnClickListener(new CommitListener(this));
        mContentEdit = (EditText) findViewById(R.id.feedback_content);
        mContentEdit.addTextChangedListener(new ContentWatcher(this));
    }
    /**
     * Shows 200 minus the trimmed text length; it is package-visible for ContentWatcher.
     */
    TextView mCountView;

    private EditText mContentEdit;
    private LoadingDialog mLoadingDialog = null;
    /**
     * Holds the pending post, if any, so commitFeedback, the back key and onDestroy can release
     * it.
     */
    private Subscription mSubscription = null;

    @Override
    protected void onDestroy() {
        CommonHelper.releaseSubscription(mSubscription);
        super.onDestroy();
    }

    final void commitFeedback() {
        // Newlines become spaces before trimming, so input that is only blank lines counts as
        // empty and nothing is sent.
        String content = mContentEdit.getText().toString().replace("\n", " ").trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The loading dialog is built once and reused by later commits.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, R.string.commiting);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog and drops the pending post. The listener returns
                    // true for every key, so the dialog consumes all key events.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.dismiss();
                        CommonHelper.releaseSubscription(mSubscription);
                    }
                    return true;
                }
            });
        }
        mLoadingDialog.startLoading();

        BaseLog.i(this, String.format("commitFeedback content=\"%s\"", content));
        // An earlier request still in flight is released first, so only the newest post can update
        // the screen.
        CommonHelper.releaseSubscription(mSubscription);
        mSubscription = DataReporter.newFeedback(content)
                .post(AppSharedObjects.INSTANCE.getApplication())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response response) {
                                   BaseLog.i(TAG, "Post feedback success");
                                   mContentEdit.setText("");
                                   CommonToast.showToast(R.string.commit_feedback_success, Toast.LENGTH_SHORT);
                                   mLoadingDialog.dismiss();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                BaseLog.e(TAG, "Post feedback failed", e);
                                // The toast depends on the network state when the error arrives: a
                                // disconnect message when offline, otherwise a general failure
                                // message.
                                if (NetworkHelper.isDisconnected(FeedbackActivity.this)) {
                                    CommonToast.showToast(R.string.commit_feedback_net_disconnect, Toast.LENGTH_SHORT);
                                } else {
                                    CommonToast.showToast(R.string.commit_feedback_fail, Toast.LENGTH_SHORT);
                                }

                                // A failed dismiss is caught and logged, so it can't escape from
                                // the error callback.
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Throwable e1) {
                                    BaseLog.e(TAG, "error occur while mLoadingDialog.dismiss() invoked");
                                }
                            }
                        }
                );
    }

    private static class CloseListener implements View.OnClickListener {

        final FeedbackActivity activity;

        CloseListener(FeedbackActivity feedbackactivity) {
            activity = feedbackactivity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    /**
     * Static class that holds the activity explicitly and recalculates the views on every text
     * change.
     */
    private static class ContentWatcher implements TextWatcher {

        final FeedbackActivity activity;

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the same newline-and-trim rule as commitFeedback, so the button is enabled
            // exactly when a commit would send something.
            String text = s.toString().replace("\n", " ").trim();
            activity.mCommitBtn.setEnabled(!TextUtils.isEmpty(text));
            // For "  hi\n", the text becomes "hi" after the newline is replaced and the string
            // trimmed, so the counter shows 198.
            activity.mCountView.setText(String.valueOf(200 - text.length()));
        }

        ContentWatcher(FeedbackActivity feedbackactivity) {
            activity = feedbackactivity;
        }
    }

    private static class CommitListener implements View.OnClickListener {

        final FeedbackActivity activity;

        CommitListener(FeedbackActivity feedbackactivity) {
            activity = feedbackactivity;
        }

        @Override
        public void onClick(View view) {
            activity.commitFeedback();
        }
    }
}
