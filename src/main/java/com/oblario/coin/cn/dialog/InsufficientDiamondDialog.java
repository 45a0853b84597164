package com.oblario.coin.cn.dialog;

import android.app.Activity;
import android.view.View;
import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.richflower.coin.cn.R;

/**
 * Tells the player that the diamonds don't cover a boost; closing it is all it does.
 */
public final class InsufficientDiamondDialog extends BaseDialog {

    public InsufficientDiamondDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_insufficient_diamond;
    }

    @Override
    public void initContent() {
        View close = findViewById(R.id.close);
        ViewTouchUtils.setPressAnimation(close);
        close.setOnClickListener(v -> playDisappearAnimation());
    }
}
