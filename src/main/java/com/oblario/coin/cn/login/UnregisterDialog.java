/*
 * Account-unregister dialog. The refuse button dismisses it, and the 《…》 part of the body text
 * becomes a link that opens the unregister agreement in WebLoadActivity.
 */
package com.oblario.coin.cn.login;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;
import com.oblario.coin.cn.common.config.ConfigUrls;
import com.oblario.coin.cn.common.dialog.BaseDialog;

public class UnregisterDialog extends BaseDialog {

    public UnregisterDialog(Activity activity) {
        super(activity);
    }

    private void onRefuseClick(View v){

        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.unregister_dialogfragment;
    }


    @Override
    public void initContent() {
        findViewById(R.id.refuse).setOnClickListener(v -> onRefuseClick(v));
        TextView btn = findViewById(R.id.tv_agreement);
        String text = HSApplication.getContext().getString(R.string.settings_unregister_agreement);
        int i = text.indexOf("《");
        int j = text.indexOf("》");
        SpannableString ss = new SpannableString(text);
        // Only the first 《 and the first 》 are used, and both must be past index 0. A bracket at
        // the start, or a missing one (-1), leaves the TextView with its layout text and no link.
        // For "a《X》" i is 1, j is 3, and the span covers [1,4), brackets included.
        if(i>0&&j>0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebLoadActivity.start(UnregisterDialog.this.getActivity(), ConfigUrls.ConfigIds.getUnregisterAgreementUrl(), R.string.settings_unregister_title);

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super.updateDrawState is not called, so only this color and the removed
                    // underline are applied to the link.
                    ds.setColor(0xff4586f2);
                    ds.setUnderlineText(false);
                }
            }, i, j + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            btn.setText(ss);
            btn.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
