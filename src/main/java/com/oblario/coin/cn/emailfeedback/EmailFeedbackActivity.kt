/*
 * Shows a feedback form with an address field and a content field, sends both to
 * EmailFeedbackViewModel on submit, and responds to its LiveData outputs with toasts, a loading
 * group and a delayed close. All views are looked up by id inside onCreate. When
 * isWechatFeedbackEnabled returns true, the WeChat label, tip and copy link are filled from
 * AppConfig before any observer is registered. The copy link later puts the WeChat id on the
 * clipboard.
 */
package com.oblario.coin.cn.emailfeedback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.oblario.coin.cn.FlowerBaseActivity
import com.tormerio.app.framework.HSApplication
import com.tormerio.commons.config.AppConfig
import com.richflower.coin.cn.R

class EmailFeedbackActivity : FlowerBaseActivity() {


    /**
     * Every message from this screen uses the long toast duration.
     */
    private fun toast(msg: String) {

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_feedback)
        // Underlines the copy link by replacing its paint flags; this runs whether or not the
        // WeChat block below fills in the link text.
        findViewById<TextView>(R.id.copy)?.paint?.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
        }

        // Toolbar
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener {
                finish()
            }
        }
        // When this is false, the WeChat label, tip and copy link keep their layout text, but the
        // copy click handler below is still attached.
        if (isWechatFeedbackEnabled()) {
            findViewById<TextView>(R.id.wechat)?.apply {
                text = loadWechatTitle() + loadWechatId()
            }
            findViewById<TextView>(R.id.tip)?.apply {
                text = loadFeedbackTip()
            }
            findViewById<TextView>(R.id.copy)?.apply {
                text = HSApplication.getContext().getString(R.string.email_feedback_copy)
            }
        }
        // The view model is scoped to this activity, so the observers below stay bound to one
        // instance across configuration changes.
        val viewModel = ViewModelProviders.of(this).get(EmailFeedbackViewModel::class.java)

        viewModel.nameErrorLiveData.observe(this, Observer<Boolean> {
            // A false value shows the address-empty tip, and a true value shows nothing; the !!
            // throws if the LiveData ever emits null.
            if (!it!!) {
                toast(HSApplication.getContext().getString(R.string.email_feedback_address_null_tip))
            }
        })
        viewModel.emailErrorLiveData.observe(this, Observer<Boolean> {
            if (!it!!) {
                toast(HSApplication.getContext().getString(R.string.email_feedback_content_null_tip))
            }
        })
        viewModel.resultLiveData.observe(this, Observer<Boolean> {
            if (it!!) {
                toast(HSApplication.getContext().getString(R.string.email_feedback_send_success))
                // On success the screen closes 2000 ms after the toast is posted; a failure leaves
                // the form open so the user can submit again.
                Handler().postDelayed({
                    finish()
                }, 2000)
            } else {
                toast(HSApplication.getContext().getString(R.string.email_feedback_send_falied))
            }

        })

        // True shows the loading group, and false hides it with GONE.
        viewModel.enabledLiveData.observe(this, Observer<Boolean> {
            findViewById<Group>(R.id.loading)?.apply {
                visibility = if (it!!) View.VISIBLE else View.GONE
            }
        })
        val textWather = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // One watcher serves both fields and only warns: at 200 characters or more, every
            // further change in either field shows the limit toast again, and the text itself is
            // not cut.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length ?: 0

                if (length >= 200) {
                    toast(HSApplication.getContext().getString(R.string.email_feedback_word_limit_tip))
                }

            }

        }

        findViewById<EditText>(R.id.et_emailfeedback_content)?.apply {
            addTextChangedListener(textWather)
        }
        findViewById<EditText>(R.id.et_emailfeedback_address)?.apply {
            addTextChangedListener(textWather)
        }
        findViewById<TextView>(R.id.copy)?.apply {
            setOnClickListener {

                // Only the WeChat id is copied, while the toast shows the title plus the id before
                // the confirmation text.
                val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val myClip = ClipData.newPlainText("", loadWechatId())
                manager.setPrimaryClip(myClip)
                toast(loadWechatTitle() + loadWechatId() + HSApplication.getContext().getString(R.string.email_feedback_copy_finished))
            }
        }

        findViewById<TextView>(R.id.btn_commit)?.apply {
            setOnClickListener {
                // Passes the address first and the content second; the !! throws if either
                // EditText is missing from the layout, and the view model decides which error
                // LiveData fires.
                viewModel.validate(this@EmailFeedbackActivity.findViewById<EditText>(R.id.et_emailfeedback_address)!!.text.toString(),
                        this@EmailFeedbackActivity.findViewById<EditText>(R.id.et_emailfeedback_content)!!.text.toString())

            }
        }
    }


    /**
     * get configuration
     */
    private fun isWechatFeedbackEnabled(): Boolean {
        return AppConfig.getBoolean(false)
    }

    /**
     * get the wechat title
     */
    private fun loadWechatTitle(): String {
        return AppConfig.getString("")
    }

    /**
     * get the wechat account
     */
    private fun loadWechatId(): String {

        return AppConfig.getString("")
    }

    /**
     * get the wechat tip
     */
    private fun loadFeedbackTip(): String {
        return AppConfig.getString("")
    }

}
