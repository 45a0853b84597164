/*
 * Runs a feedback form: submit sends the content and trimmed email to FeedbackSubmitter and closes
 * the screen, and back just closes it. Each time the window gains focus, a delayed message on a
 * main-looper handler focuses the content field and raises the soft keyboard. onPause on finishing
 * either cancels that pending message or hides the keyboard. After the first layout, the scroll
 * view learns where the content field sits so it stops intercepting touches inside it.
 */
package com.oblario.coin.cn.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.richflower.coin.cn.R;
import com.selvivo.util.Fonts;
import com.selvivo.util.Toaster;

import java.util.Map;

public class FeedbackActivity extends FlowerBaseActivity implements View.OnClickListener {

    /**
     * Shared by onWindowFocusChanged, which posts message 1021, and onPause, which checks for it
     * and removes it.
     */
    private final FocusRequestHandler focusHandler = new FocusRequestHandler();
    private EditText contentInput;
    private EditText emailInput;
    private TextView submitButton, backButton;

    @SuppressLint("HandlerLeak")
    private class FocusRequestHandler extends Handler {
        FocusRequestHandler() {
            // Bound to the main looper so handleMessage runs on the UI thread, where the views and
            // window may be changed.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1021) {
                contentInput.requestFocus();
                // Resize mode is set just before the keyboard is raised, so the window is resized
                // to make room for it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showKeyboard(FeedbackActivity.this);
            }
        }
    }

    private void showKeyboard(Context mContext) {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View stands in so getWindowToken is never called on null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String email = emailInput.getText().toString().trim();

            String content = contentInput.getText().toString();
            // Content is not trimmed, so whitespace-only text passes. On empty content the early
            // return skips finish() and keeps the form open.
            if (content.isEmpty()) {
                Toaster.showRes(R.string.feedback_toast_empty_content);
                return;
            } else {
                Map<String, String> info = new ArrayMap<>();
                info.put("email", email);
                info.put("content", content);
                FeedbackSubmitter.submit(info);
                // The success toast does not depend on any value from submit.
                Toaster.showRes(R.string.feedback_toast_send_success);
            }
        } else if (v != backButton) {
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        InsideScrollableScrollView scrollView = findViewById(R.id.feedback_scroll_view);

        contentInput = findViewById(R.id.feedback_content);
        emailInput = findViewById(R.id.feedback_email);

        submitButton = findViewById(R.id.feedback_submit_btn);
        backButton = findViewById(R.id.feedback_back);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        Typeface font = Fonts.getTypeface(Fonts.FontType.CUSTOM_FONT_REGULAR);
        contentInput.setTypeface(font);
        emailInput.setTypeface(font);

        // The content field's position is known only after layout. The listener removes itself so
        // the rectangle is computed once, from the first layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.setScrollableDescendant(contentInput);

                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when closing: a still-pending focus message is dropped so the keyboard is not
        // raised afterwards; otherwise the keyboard is hidden.
        if (isFinishing()) {
            if (focusHandler.hasMessages(1021)) {
                focusHandler.removeMessages(1021);
            } else {
                hideKeyboard(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus and keyboard follow 500 ms after each focus gain, and each gain posts a further
        // message.
        if (hasFocus) {
			focusHandler.sendEmptyMessageDelayed(1021, 500L);
        }
    }
}
