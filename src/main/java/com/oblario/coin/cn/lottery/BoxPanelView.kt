/*
 * Lays out four box views and keeps them in step with the box reward list held by a
 * LotteryViewModel that is shared with the host activity. The view model is wired only when the
 * context is a FragmentActivity. Its list LiveData drives updateBoxes, and its message LiveData
 * becomes toasts. updateBoxes gives each box a status and the matching click action, then shows or
 * hides a tip. A ready box opens LotteryRewardDialog, whose confirm callback calls claimReward on
 * the same view model.
 */
package com.oblario.coin.cn.lottery

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.oblario.coin.cn.action.ActionCountManager
import com.oblario.coin.cn.common.http.api.bean.ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean
import com.tormerio.app.framework.activity.HSAppCompatActivity
import com.richflower.coin.cn.R
import com.selvivo.util.Toaster

/**
 * 宝箱面板 View，包含 4 个宝箱。
 *
 * 点击逻辑说明：
 * - [notReadyClickAction]：未就绪时点击，弹出提示
 * - [readyRewardClickAction]：可领取时点击，弹出领取弹窗
 * - [rewardedClickAction]：已领取时点击，弹出提示
 */
class BoxPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These three start as no-op placeholders and are replaced in bindClickActions; a box given a
     * status before that replacement keeps the placeholder.
     */
    private var notReadyClickAction: (BoxRewardListBean) -> Unit = BoxNoOpAction
    private var readyRewardClickAction: (BoxRewardListBean) -> Unit = BoxDefaultAction
    private var rewardedClickAction: (BoxRewardListBean) -> Unit = BoxSilentAction

    /**
     * 与宿主 Activity 共享的 ViewModel，用于领取宝箱奖励
     */
    private var viewModel: LotteryViewModel? = null

    init {
        View.inflate(context, R.layout.layout_box_panel, this)

        // Without a FragmentActivity context, viewModel stays null, the boxes are never updated,
        // and the dialog confirm callback does nothing.
        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(LotteryViewModel::class.java).also { vm ->
                vm.boxRewardListLiveData.observe(context, Observer { list ->
                    list?.let { updateBoxes(it) }
                })
                vm.toastLiveData.observe(context, MessageObserver)
            }
        }

        bindClickActions()
    }

    private fun bindClickActions() {
        notReadyClickAction = BoxDisabledClickAction
        readyRewardClickAction = BoxOpenDialogAction(this)
        rewardedClickAction = BoxOpenedClickAction
    }

    private fun updateBoxes(list: List<BoxRewardListBean>) {
        val boxViews = listOf<BoxView>(
            findViewById(R.id.box1),
            findViewById(R.id.box2),
            findViewById(R.id.box3),
            findViewById(R.id.box4)
        )
        // The list must have exactly four entries, matched to box1 through box4 by index; any
        // other size leaves every box as it was.
        if (boxViews.size != list.size) return

        var hasAllReady = true
        val targetList = mutableListOf<Int>()
        for (i in boxViews.indices) {
            val box = boxViews[i]
            val bean = list[i]
            targetList.add(bean.wheel_target)
            // An unrecognised status leaves the box's previous status and click action in place,
            // though boxBean is still replaced; only NotReady updates targetCount.
            when (bean.status) {
                "NotReady" -> {
                    box.targetCount = bean.wheel_target
                    box.setStatus("NotReady", notReadyClickAction)
                    hasAllReady = false
                }
                "ReadyReward" -> {
                    box.setStatus("ReadyReward", readyRewardClickAction)
                }
                "Rewarded" -> {
                    box.setStatus("Rewarded", rewardedClickAction)
                }
            }
            box.boxBean = bean
        }

        val tipTextView = findViewById<TextView>(R.id.boxPanelTip)
        // True when no bean is NotReady, so the tip hides once every box is ready or rewarded.
        if (hasAllReady) {
            tipTextView.visibility = View.GONE
            return
        }

        tipTextView.visibility = View.VISIBLE
        // 找出第一个还未达到目标的 target
        for (target in targetList) {
            val remaining = target - ActionCountManager.INSTANCE.getActionCount("lottery")
            if (remaining > 0) {
                tipTextView.text = context.getString(R.string.prize_wheel_remain_tip, remaining)
                break
            }
        }
    }

    /**
     * 观察 Activity 级别共享 ViewModel 推送的消息
     */
    private object MessageObserver : Observer<String> {
        /**
         * Show message.
         *
         * @param msg
         */
        override fun onChanged(msg: String?) {
            // Passes each pushed message straight to Toaster, null included.
            Toaster.showText(msg)
        }
    }

    /**
     * 处于可领取状态的宝箱点击事件
     */
    private class BoxOpenDialogAction(private val boxPanelView: BoxPanelView) : (BoxRewardListBean?) -> Unit {
        override fun invoke(box: BoxRewardListBean?) {
            // A null bean is ignored, and the dialog is shown only when the hosting context is an
            // HSAppCompatActivity; otherwise a tap on a ready box does nothing.
            val reward = box ?: return
            val activity = boxPanelView.context
            if (activity is HSAppCompatActivity) {
                LotteryRewardDialog(activity as Activity).apply {
                    setRewardValue(reward.reward_value)
                    setConfirmCallback {
                        // Claiming happens only through this confirm callback, and the ?. skips it
                        // when no view model was bound.
                        boxPanelView.viewModel?.claimReward(reward)
                    }
                }.show()
            }
        }
    }

    /**
     * 默认空操作
     */
    private object BoxNoOpAction : (BoxRewardListBean) -> Unit {
        override fun invoke(box: BoxRewardListBean) {

        }
    }
    /**
     * 进度不足且未领取
     */
    private object BoxDisabledClickAction : (BoxRewardListBean) -> Unit {

        override fun invoke(p1: BoxRewardListBean) {
            Toaster.showRes(R.string.box_disabled_click)
        }

    }
    /**
     * 已领取
     */
    private object BoxOpenedClickAction : (BoxRewardListBean) -> Unit {

        override fun invoke(p1: BoxRewardListBean) {
            Toaster.showRes(R.string.box_enabled_open_click)
        }

    }

    private object BoxDefaultAction : (BoxRewardListBean) -> Unit {

        override fun invoke(p1: BoxRewardListBean) {

        }

    }
    private object BoxSilentAction : (BoxRewardListBean) -> Unit {

        override fun invoke(p1: BoxRewardListBean) {

        }

    }
}
