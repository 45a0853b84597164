/*
 * Lets the user type an invite code and send it to the server. initContent logs the show event,
 * wires the submit and close buttons, focuses the input and toggles the keyboard after a short
 * delay, and keeps the submit button's look and enabled state in step with the code length. On a
 * successful submit, the reward is shown in a toast and applied through
 * UserManager.updateCurrency. The dialog then animates away and the optional success callback
 * runs. A failed submit only shows one of two fixed messages.
 */
package com.oblario.coin.cn.profile;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlin.Unit;

import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.InviteRewardBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.BackgroundExecutor;
import com.selvivo.util.Toaster;

public final class InviteCodeDialog extends BaseDialog {
    /**
     * Codes shorter than this many characters leave submit gray and disabled; the text watcher
     * compares against it on every edit.
     */
    private final int minLength = 10;
    /**
     * Optional listener run after a successful redemption, once the disappear animation has
     * started; null means nothing extra happens.
     */
    private Function0<Unit> successCallback;

    public InviteCodeDialog(Activity activity) {
        super(activity);
    }

    public final Function0<Unit> getSuccessCallback() {
        return this.successCallback;
    }

    public final void setSuccessCallback(Function0<Unit> successCallback) {
        this.successCallback = successCallback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_invitation_code;
    }

    @Override
    public void initContent() {
        EventTracker.trackEvent("InviteCode_InputPage_Show");
        ImageView submitButton = (ImageView) this.findViewById(R.id.buttonSubmit);
        if (submitButton != null) {
            submitButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Sends whatever text the field holds at the moment of the click.
                    InviteCodeDialog.this.inflateMainView();
                }
            }));
        }

        ViewTouchUtils.setPressAnimation((ImageView) this.findViewById(R.id.buttonSubmit));
        // Deferred by 200 ms instead of done inline, so the focus and keyboard toggle happen after
        // initContent has finished wiring the views; the view and activity are null-checked
        // because they are looked up again when the task runs.
        BackgroundExecutor.runDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                AppCompatEditText input = (AppCompatEditText) InviteCodeDialog.this.findViewById(R.id.invitationCode);
                if (input != null) {
                    input.requestFocus();
                }

                Activity activity = InviteCodeDialog.this.getActivity();
                if (activity != null) {
                    Object service = activity.getSystemService("input_method");
                    if (service instanceof InputMethodManager) {
                        ((InputMethodManager) service).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

            }
        }), 200L);
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Close only plays the disappear animation, with no tracking event and no
                // callback.
                InviteCodeDialog.this.playDisappearAnimation();
            }
        }));
        ((AppCompatEditText) this.findViewById(R.id.invitationCode)).addTextChangedListener((TextWatcher) (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled;
                // Length is measured on the raw text, spaces included. Example: with 9 characters
                // the button gets the gray icon, the gray background and is disabled; the tenth
                // character switches it to the green icon and background and enables it. Each
                // branch sets image, background and enabled state together so they always agree.
                if (editable.toString().length() < InviteCodeDialog.this.minLength) {
                    ((ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit)).setImageResource(R.drawable.ic_submit_gray);
                    ((ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit)).setBackgroundResource(R.drawable.gray_button);
                    ImageView button = (ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit);
                    enabled = false;
                    button.setEnabled(enabled);
                } else {
                    ((ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit)).setImageResource(R.drawable.ic_submit);
                    ((ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit)).setBackgroundResource(R.drawable.green_button);
                    ImageView button = (ImageView) InviteCodeDialog.this.findViewById(R.id.buttonSubmit);
                    enabled = true;
                    button.setEnabled(enabled);
                }

            }
        }));
    }

    private final void inflateMainView() {
        AppCompatEditText input = (AppCompatEditText) this.findViewById(R.id.invitationCode);
        // The code is sent exactly as typed, with no trimming.
        final String inviteCode = String.valueOf(input.getText());
        ApiClient.getInstance().submitInviteCode(inviteCode, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                // The server's errorMsg is not shown. If the typed code equals the current user's
                // own invite code the toast is invite_error_myself, otherwise invite_error_msg;
                // with no user loaded getInviteCode returns an empty string, so a non-empty entry
                // gets the generic message.
                Toaster.showRes(!TextUtils.equals((CharSequence) inviteCode, (CharSequence) UserManager.INSTANCE.getInviteCode()) ? R.string.invite_error_msg : R.string.invite_error_myself);
            }

            @Override
            public void onSuccess(Object o) {
                handleInviteReward((InviteRewardBean) o);
            }

            public void handleInviteReward(InviteRewardBean t) {
                Double rewardValue = t != null ? Double.valueOf(t.getRewardValue()) : null;
                String successText = HSApplication.getContext().getString(R.string.settings_invitecode_success);
                // The reward replaces every "%1" in the success string as literal text, not a
                // pattern. Example: a reward value of 2.0 is boxed to a Double whose text "2.0"
                // takes the place of %1.
                String msg = StringsKt.replace(successText, "%1", String.valueOf(rewardValue), false);
                Toaster.showText(msg);
                EventTracker.trackEvent("InviteCode_InputPage_Success");
                if (t != null) {
                    // The balance changes only when the response has a body; its reward type
                    // decides which currency UserManager updates.
                    UserManager.INSTANCE.updateCurrency(t.getRewardType(), t.getRewardValue(), t.getTotalValue());
                }

                // Closing starts before the success callback, so the callback runs while the
                // dialog is animating out.
                InviteCodeDialog.this.playDisappearAnimation();
                Function0<Unit> callback = InviteCodeDialog.this.getSuccessCallback();
                if (callback != null) {
                    callback.invoke();
                }

            }
        });
    }
}
