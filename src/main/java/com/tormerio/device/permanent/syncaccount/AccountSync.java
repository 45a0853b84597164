package com.tormerio.device.permanent.syncaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.tormerio.app.framework.HSApplication;

/**
 * Asks the system to sync the app's own accounts (of the package name's account type, authority
 * "package.sync"), when the keep-alive config asks for account sync.
 */
public class AccountSync {

    public static void requestSync() {
        if (!com.tormerio.device.permanent.KeepAlive.isSyncAccountEnabled()) {
            return;
        }
        Context context = HSApplication.getContext();
        String packageName = context.getPackageName();
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        for (Account account : AccountManager.get(context).getAccountsByType(packageName)) {
            ContentResolver.requestSync(account, packageName + ".sync", extras);
        }
    }
}
