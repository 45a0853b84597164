/*
 * Logout confirmation dialog built on BaseDialog's getLayoutId and initContent hooks. Tapping ok
 * logs the user out through UserManager, and after a short delay setupWindow dismisses the dialog
 * and starts LoginActivity. Tapping cancel only dismisses.
 */
package com.oblario.coin.cn.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.richflower.coin.cn.R;
import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.profile.UserManager;
import com.selvivo.util.ActivityUtils;
import com.selvivo.util.BackgroundExecutor;

public class LogoutDialog extends BaseDialog {


    public LogoutDialog(Activity activity) {
        super(activity);
    }

    private void setupWindow(){

        dismiss();
        ActivityUtils.startActivity(getActivity(), new Intent(getContext(), LoginActivity.class));
    }

    /**
     * UserManager.logout is called before anything else. The dismiss and the LoginActivity start
     * are then handed to BackgroundExecutor.runDelayed with a delay of 200, so the dialog stays up
     * briefly after the tap.
     */
    private void onConfirmLogout(View v){

        UserManager.INSTANCE.logout();
        BackgroundExecutor.runDelayed(
                () -> LogoutDialog.this.setupWindow(), 200);


    }

    private void onCancelClick(View v){
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.logout_dialogfragment;
    }

    @Override
    public void initContent() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmLogout(v);
            }
        });
    }
}
