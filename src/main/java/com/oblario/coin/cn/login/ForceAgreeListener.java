/*
 * Click handler for the privacy dialog's disagree button, shared through one stateless INSTANCE:
 * it shows the force-agree toast and logs a tracking event, and dismisses nothing.
 */
package com.oblario.coin.cn.login;

import android.view.View;

import com.richflower.coin.cn.R;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.selvivo.util.Toaster;

final class ForceAgreeListener implements View.OnClickListener {

    public static final ForceAgreeListener INSTANCE = new ForceAgreeListener();

    @Override
    public final void onClick(View it) {
        Toaster.showRes(R.string.privacy_force_agree_text);
        EventTracker.trackEvent("AgreementAlert_No_Click");
    }
}
