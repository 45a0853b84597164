/*
 * Shows a withdrawal feedback dialog whose title, body and button label are given at construction
 * and written into the layout in initContent. The confirm button branches on setupWindow(), which
 * returns the toast message: with an empty message it only plays the dismiss animation, otherwise
 * it queues that message as a delayed toast and finishes the host activity. The close icon just
 * plays the dismiss animation.
 */
package com.oblario.coin.cn.profile;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.views.OutlineTextView;
import com.richflower.coin.cn.R;
import com.selvivo.util.BackgroundExecutor;
import com.selvivo.util.Toaster;

/**
 * 提现反馈页面的 Dialog
 */
public final class WithdrawFeedbackDialog extends BaseDialog {

    /**
     * All four texts are fixed at construction and are only read when initContent fills the views
     * and wires the confirm button.
     */
    private final String title;
    private final String body;
    private final String button;
    private final String toastMsg;

    public WithdrawFeedbackDialog(Activity activity, String title, String body, String button, String toastMsg) {
        super(activity);
        this.title = title;
        this.body = body;
        this.button = button;
        this.toastMsg = toastMsg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_withdraw_feedback;
    }

    /**
     * Each view is looked up and null-checked on its own, so a layout lacking one of them skips
     * that step instead of failing.
     */
    @Override
    public void initContent() {
        AppCompatTextView titleText = findViewById(R.id.title_text_view);
        if (titleText != null) {
            titleText.setText(title);
        }
        AppCompatTextView contentText = findViewById(R.id.content_text_view);
        if (contentText != null) {
            contentText.setText(body);
        }
        OutlineTextView confirmButton = findViewById(R.id.confirm_button);
        if (confirmButton != null) {
            confirmButton.setText(button);
        }
        OutlineTextView confirmButtonView = findViewById(R.id.confirm_button);
        if (confirmButtonView != null) {
            confirmButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    // An empty message means nothing to tell the user, so the dialog is only
                    // animated away and the activity stays open.
                    if (setupWindow().length() == 0) {
                        playDisappearAnimation();

                    } else {
                        // The toast is posted through BackgroundExecutor with a delay of 200
                        // before the activity is finished, rather than shown on this call.
                        BackgroundExecutor.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toaster.showText(setupWindow());
                            }
                        }, 200);

                        // getActivity() is null-checked, so finish() is skipped when the dialog
                        // has no activity at this point.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                }
            });
        }
        AppCompatImageView closeButton = findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    playDisappearAnimation();
                }
            });
        }
    }

    /**
     * Returns the toastMsg passed to the constructor unchanged; the confirm click reads it twice,
     * once for the length test and once inside the delayed toast.
     */
    public final String setupWindow() {
        return toastMsg;
    }
}
