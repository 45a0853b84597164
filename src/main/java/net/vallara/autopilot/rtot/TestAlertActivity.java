package net.vallara.autopilot.rtot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.ConfigStore;
import net.vallara.autopilot.utils.AlertActivity;

/**
 * Shows a popup topic's "title" and "body" as a dialog.
 */
public class TestAlertActivity extends AlertActivity {
    public static void start(final Context context, final String accountId, final String topicId) {
        Bundle bundle = new Bundle();
        bundle.putString("account_id", accountId);
        bundle.putString("topic_id", topicId);
        startActivity(context, TestAlertActivity.class, bundle);
    }

    @Override
    protected AlertDialog createDialog() {
        String accountId = getIntent().getStringExtra("account_id");
        String topicId = getIntent().getStringExtra("topic_id");
        ConfigStore topic = TextUtils.isEmpty(accountId)
                ? Autopilot.getInstance().getConfig(topicId)
                : Autopilot.getInstance().getAccountManager(accountId).getConfig(topicId);
        AlertDialog alertDialog = new AlertDialog.Builder(TestAlertActivity.this)
                .setTitle(topic.getString("title", ""))
                .setMessage(topic.getString("body", ""))
                .setNegativeButton("OK", null).create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
