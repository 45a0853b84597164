/*
 * Privacy agreement dialog that also starts the runtime permission request. initContent fills the
 * body with two tappable 《…》 links built by inflateMainView. It wires the agree button to
 * setupWindow followed by PrivacyConsent.grantPrivacy, and gives the disagree button to
 * ForceAgreeListener. setupWindow either requests PermissionUtils.allPermissions or opens app
 * settings. The disappear animation runs when onRequestPermissionsResult is called.
 * playAppearAnimation only toggles visibility and plays no animation.
 */
package com.oblario.coin.cn.login;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigUrls;
import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.utils.PermissionRequester;
import com.oblario.coin.cn.common.utils.PermissionUtils;
import com.tormerio.app.privacy.PrivacyConsent;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.oblario.coin.cn.common.views.OutlineTextView;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.selvivo.util.PermissionManager;
import com.selvivo.util.PrefsHelper;

public final class PrivacyAgreementDialog extends BaseDialog {

    public static final Companion Companion = new Companion(null);

    /**
     * pref_request_permission stays false until this method has run once, so the first tap always
     * makes the runtime request (code 1002). On later taps, a permanently denied permission sends
     * the user to app settings (code 1001) instead, because a repeated request would show no
     * prompt.
     */
    private final void setupWindow(){
        EventTracker.trackEvent("PermissionAlert_Click");
        if (PrefsHelper.getDefault().getBoolean("pref_request_permission", false) && PermissionUtils.hasPermanentlyDeniedPermission(getActivity())) {
            PermissionRequester.openAppSettings(getActivity(), 1001);
        } else {
            Activity activity = this.getActivity();
            if (activity != null) {
                PermissionManager.requestPermissions(activity, PermissionUtils.allPermissions, 1002);
            }
        }

        // The flag is written after the branch, so the check above sees the value from earlier
        // taps, not from this one.
        PrefsHelper.getDefault().putBoolean("pref_request_permission", true);

    }
    public PrivacyAgreementDialog(Activity activity) {
        super(activity);
    }

    public static final void onAgreeClick(PrivacyAgreementDialog this$0) {
        this$0.setupWindow();
    }

    /**
     * Expects two 《…》 pairs in the string. The first pair becomes the user-agreement link; the
     * second pair, searched from just past the first 》, becomes the privacy-policy link. For
     * "a《X》b《Y》" the spans cover [1,4) and [5,8), brackets included. A missing bracket gives
     * indexOf -1, and setSpan then throws.
     */
    private final SpannableString inflateMainView() {
        String cs = HSApplication.getContext().getString(R.string.privacy_content_part5);
        int userAgreeBookmarkPos = StringsKt.indexOf(cs, "《", 0, false);
        int userAgreeBookmarkEndPos = StringsKt.indexOf(cs, "》", 0, false) + 1;
        int privacyBookmarkPos = StringsKt.indexOf(cs, "《", userAgreeBookmarkEndPos, false);
        int privacyBookmarkEndPos = StringsKt.indexOf(cs, "》", userAgreeBookmarkEndPos, false) + 1;
        SpannableString spannable = new SpannableString(cs);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                EventTracker.trackEvent("AgreementAlert_Privacy_Click");
                WebLoadActivity.start(getActivity(), ConfigUrls.ConfigIds.getUserAgreementUrl(), R.string.settings_user_agreement);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xff738adf);
                ds.setUnderlineText(false);
            }
        }, userAgreeBookmarkPos, userAgreeBookmarkEndPos, 33);
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                EventTracker.trackEvent("AgreementAlert_Privacy_Click");
                WebLoadActivity.start(getActivity(), ConfigUrls.ConfigIds.getPrivacyPolicyUrl(), R.string.settings_privacy_policy);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xff738adf);

                ds.setUnderlineText(false);
            }
        }, privacyBookmarkPos, privacyBookmarkEndPos, 33);
        return spannable;
    }

    /**
     * The request code and grant results are ignored: whatever the user chose, the dialog plays
     * its disappear animation.
     */
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        playDisappearAnimation();
    }

    @Override
    public void playAppearAnimation() {
        // With no activity the dialog dismisses itself. Otherwise the root, main view and
        // background are made visible, each one skipped if null.
        if (this.getActivity() == null) {
            this.dismiss();
        } else {
            ConstraintLayout dialogRoot = this.dialogRoot;
            if (dialogRoot != null) {
                dialogRoot.setVisibility(View.VISIBLE);
            }

            final View contentView = this.mainView;
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            View maskView = this.backgroundView;
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_agreement;
    }

    @Override
    public void initContent() {
        final TextView textView_1 = (TextView)this.findViewById(R.id.privacy_content_part5_with_link);
        if (textView_1 != null) {
            // LinkMovementMethod routes taps to the ClickableSpans on this text; without it the
            // links would render but not respond.
            textView_1.setMovementMethod(LinkMovementMethod.getInstance());
        }

        final TextView textView_2 = (TextView)this.findViewById(R.id.privacy_content_part5_with_link);
        if (textView_2 != null) {
            textView_2.setText((CharSequence)this.inflateMainView());
        }

        final OutlineTextView btnAgree = (OutlineTextView)this.findViewById(R.id.button_agree);
        if (btnAgree != null) {
            btnAgree.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The permission request or settings screen is launched before
                    // PrivacyConsent.grantPrivacy records consent and before the event is logged.
                    onAgreeClick(PrivacyAgreementDialog.this);

                    PrivacyConsent.grantPrivacy();
                    EventTracker.trackEvent("AgreementAlert_Click");
                }
            }));
        }

        ViewTouchUtils.setPressAnimation((OutlineTextView)this.findViewById(R.id.button_agree));
        final TextView btnDisagree = (TextView)this.findViewById(R.id.button_disagree);
        if (btnDisagree != null) {
            // The shared listener only toasts and logs, so tapping disagree leaves the dialog on
            // screen.
            btnDisagree.setOnClickListener((View.OnClickListener) ForceAgreeListener.INSTANCE);
        }
    }

    /**
     * Holds no members. The public constructor taking DefaultConstructorMarker only delegates to
     * the private one, and the static Companion field holds its one instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
