/*
 * An app-update dialog with two panels: a prompt panel that shows the version, the notes and the
 * update and cancel controls, and a progress panel with a seek bar. The dialog never closes
 * itself. Button taps and the back key are turned into int codes for one ButtonClickListener,
 * which decides what happens next. The owner switches panels with showProgressDlg and resetUi,
 * feeds progress through setProgress, and hides the cancel controls with setForceUpdate.
 */
package com.edu.base.edubase.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.base.edubase.R;

public class ConfirmUpdateDialog  extends Dialog {
    private Button updateButton;
    private Button cancelButton;
    private RelativeLayout mProgressLayout;
    private DisableTouchSeekBar mSeekBar;
    private TextView mCancelTextView;
    private RelativeLayout mUpdateLayout;
    private TextView versionText;
    private TextView updateNotice;
    /**
     * Null until setClickListener is called; while it is null, every click and the back key are
     * ignored.
     */
    private ButtonClickListener mListener = null;

    /**
     * UserSelect_A comes from the update button, UserSelect_B from both the cancel button and the
     * hint text, and UserClickBack from the back key.
     */
    public static final int UserSelect_A = 1;
    public static final int UserSelect_B = 2;
    public static final int UserClickBack = 3;

    public ConfirmUpdateDialog(Context context) {
        super(context, R.style.update_dialog);
        setContentView(R.layout.confirm_update_dialog);
        updateButton = (Button) findViewById(R.id.update_button);
        mSeekBar = (DisableTouchSeekBar) findViewById(R.id.seek_bar);
        mCancelTextView = (TextView) findViewById(R.id.do_hint);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        mUpdateLayout = (RelativeLayout) findViewById(R.id.app_update_layout);
        updateNotice = (TextView) findViewById(R.id.version_content);
        versionText = (TextView) findViewById(R.id.new_version_text);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Disabled before notifying, so repeated taps send only one UserSelect_A; only
                    // resetUi enables it again.
                    updateButton.setEnabled(false);
                    mListener.onButtonClick(UserSelect_A);
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.update_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onButtonClick(UserSelect_B);
                }
            }
        });

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onButtonClick(UserSelect_B);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops outside touches from cancelling the dialog; the back key is handled on its own in
        // onBackPressed.
        setCancelable(false);
    }

    // 是否强制更新（强制时隐藏取消入口）
    public void setForceUpdate(boolean forceUpdate) {
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            mCancelTextView.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the starting prompt: the update button is enabled, the bar is at 0, the prompt
     * panel is shown and the progress panel is hidden.
     */
    public void resetUi() {
        updateButton.setEnabled(true);
        mSeekBar.setProgress(0);
        mUpdateLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the prompt panel for the progress panel, which is where setProgress values can be
     * seen.
     */
    public void showProgressDlg() {
        mUpdateLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    // 返回键不直接关闭，交给监听处理
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onButtonClick(UserClickBack);
        }
    }

    public ConfirmUpdateDialog setClickListener(ButtonClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public void setMessage(String message) {
        // A null message shows as the text "null" after the prefix.
        updateNotice.setText("更新内容：\n" +message);
    }


    /**
     * For example, a report of 5 leaves the bar at its previous value, while 8 moves it to 8.
     */
    public void setProgress(int progress) {
        if (progress <= 7) // 进度不超过7时不更新
            return;

        mSeekBar.setProgress(progress);
    }

    public void setVersion(String version){
        // The version string is shown followed by a fixed new-release suffix; a null version shows
        // as the text "null".
        versionText.setText(version + " 新版上线");
    }

    public void show() {
        super.show();
    }

    public interface ButtonClickListener {
        void onButtonClick(final int userSelect);
    }

}
