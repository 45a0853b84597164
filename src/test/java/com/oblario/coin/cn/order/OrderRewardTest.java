package com.oblario.coin.cn.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.oblario.coin.cn.AppFlow;
import com.oblario.coin.cn.RewardServerSession;
import com.oblario.coin.cn.dialog.OrderRewardDialog;
import com.richflower.coin.cn.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders: the finished order's dialog claims its reward from the server and shows it as cash,
 * tells the game and hands it the next order; a claim the server refuses keeps the order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRewardTest {

    @Test
    public void finishedOrderClaimsItsRewardAndTheNextOrderFollows() throws Exception {
        RewardServerSession session = new RewardServerSession();
        session.server.setTaskReward("order_1", "redpacket", 5000);
        session.loginWithConfig("{\"coin_to_cash_exchange_rate\": 10000, \"order_list\": ["
                + "{\"task_name\": \"order_1\", \"display_name\": \"Roses\", \"reward_type\": \"redpacket\", \"reward_value\": 5000,"
                + " \"requirement\": [{\"flower_name\": \"rose\", \"flower_number\": 2}]},"
                + "{\"task_name\": \"order_2\", \"display_name\": \"Tulips\", \"reward_type\": \"redpacket\", \"reward_value\": 6000,"
                + " \"requirement\": [{\"flower_name\": \"tulip\", \"flower_number\": 3}]}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Roses", OrderManager.INSTANCE.getCurrentDisplayName());

        OrderRewardDialog dialog = new OrderRewardDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.congratulation_finish_order, "Roses"),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        TextView reward = dialog.findViewById(R.id.text_reward);
        assertTrue(AppFlow.await(() -> activity.getString(R.string.order_reward_tips, "0.50").equals(reward.getText().toString())));
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().contains("window['GameManager'].onOrderRewardSuccess()"));
        String next = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().get(Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size() - 1);
        assertTrue(next, next.startsWith("window['GameManager'].onGetCurrentOrder(") && next.contains("Tulips"));
        assertEquals(1, OrderManager.INSTANCE.getCurrentIndex());

        // the server knows no reward for the next order: refused, the order stays
        new OrderRewardDialog(activity).show();
        assertTrue(AppFlow.await(() -> activity.getString(R.string.tips_network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Tulips", OrderManager.INSTANCE.getCurrentDisplayName());
    }
}
