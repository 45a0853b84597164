/*
 * Shows a full-screen, transparent, non-cancelable dialog that puts a subclass layout and a
 * loading overlay into a shared root, and animates a background view and the main view in and out.
 * onCreate sets up the window and views, starts the appear animators, and only then calls
 * initContent, so subclass views already exist when it runs. playDisappearAnimation runs the exit
 * animators and dismisses when the main one ends. Animators are loaded on first use and cached.
 * onStop cancels and clears them, so resource ids set later take effect on the next play.
 */
package com.oblario.coin.cn.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

public abstract class BaseDialog extends Dialog {

    /**
     * Root of dialog_base_layout, which holds the background view, the subclass view and the
     * loading overlay; it is null until onCreate.
     */
    protected ConstraintLayout dialogRoot;
    protected View backgroundView;
    protected View mainView;
    private View loadingView;
    private final Activity activity;

    /**
     * These ids are read only when the matching animator is still null, so a setter called after
     * the first play changes nothing until onStop clears the cache.
     */
    private int mainAppearAnimRes = R.animator.dialog_mainview_appear;
    private int backAppearAnimRes = R.animator.dialog_backview_appear;
    private int mainDisappearAnimRes = R.animator.dialog_mainview_disappear;
    private int backDisappearAnimRes = R.animator.dialog_backview_disappear;

    /**
     * Cached animators, each built from the resource id above and tied to its view;
     * cancelAnimations resets all four to null.
     */
    private Animator mainAppearAnim;
    private Animator backAppearAnim;
    private Animator mainDisappearAnim;
    private Animator backDisappearAnim;

    private boolean dismissed;
    public BaseDialog(Activity activity) {
        super(activity, R.style.PureDialog);
        this.activity = activity;
    }

    /**
     * Inflates with the application context from HSApplication, then binds the target so the
     * animator resource need not name a view.
     */
    private Animator loadAnimator(View target, int animRes) {
        Animator animator = AnimatorInflater.loadAnimator(HSApplication.getContext(), animRes);
        animator.setTarget(target);
        return animator;
    }

    /**
     * Makes the window background transparent and drops the decor padding so the root fills the
     * whole screen; with no window it does nothing.
     */
    private void setupWindow() {
        final Window window = getWindow();
        if (window == null) return;
        ColorDrawable drawable = new ColorDrawable(0);
        window.setBackgroundDrawable(drawable);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // On API 28 and up the dialog also lays out into the short-edge display cutout and behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            //适配刘海屏
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            final int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        // Applies the MATCH_PARENT width and height to the window last.
        window.setAttributes(layoutParams);
    }

    private void inflateMainView() {
        int layoutId = getLayoutId();
        // Inflated with no parent so the MATCH_PARENT params passed to addView apply; it stays
        // INVISIBLE until playAppearAnimation shows it.
        mainView = LayoutInflater.from(activity).inflate(layoutId, null, false);
        mainView.setVisibility(View.INVISIBLE);
        dialogRoot.addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void inflateLoadingView() {
        // Added after the main view, so it is drawn above it as an overlay that showLoading and
        // hideLoading toggle.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_loading, null, false);
        loadingView.setVisibility(View.INVISIBLE);
        dialogRoot.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Cancels any running animator and drops it, so the next play rebuilds it from the current
     * resource id.
     */
    private void cancelAnimations() {
        if (mainAppearAnim != null) {
            mainAppearAnim.cancel();
            mainAppearAnim = null;
        }
        if (mainDisappearAnim != null) {
            mainDisappearAnim.cancel();
            mainDisappearAnim = null;
        }
        if (backAppearAnim != null) {
            backAppearAnim.cancel();
            backAppearAnim = null;
        }
        if (backDisappearAnim != null) {
            backDisappearAnim.cancel();
            backDisappearAnim = null;
        }
    }


    public void setMainAppearAnimRes(int res) {
        this.mainAppearAnimRes = res;
    }

    public void setDismissCallback(DialogInterface.OnDismissListener onDismissCallback) {
        setOnDismissListener(onDismissCallback);
    }

    public void setBackAppearAnimRes(int res) {
        this.backAppearAnimRes = res;
    }

    public void setMainDisappearAnimRes(int res) {
        this.mainDisappearAnimRes = res;
    }

    public void setBackDisappearAnimRes(int res) {
        this.backDisappearAnimRes = res;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Does nothing before onCreate has inflated the overlay.
     */
    protected void showLoading(){
        if (loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading(){
        if (loadingView == null) return;
        loadingView.setVisibility(View.INVISIBLE);
    }
    /**
     * Needs mainView, backgroundView and dialogRoot from onCreate; if there is no context it
     * dismisses instead.
     */
    public void playAppearAnimation() {
        Context ctx = getContext();
        if (ctx == null) {
            dismiss();
            return;
        }
        if (mainAppearAnim == null) {
            mainAppearAnim = loadAnimator(mainView, mainAppearAnimRes);
        }

        if (backAppearAnim == null) {
            backAppearAnim = loadAnimator(backgroundView, backAppearAnimRes);
        }
        // Views are made visible before the animators start, so the appear animation runs on views
        // that can be seen.
        dialogRoot.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        mainAppearAnim.start();
        backAppearAnim.start();
    }

    public void playDisappearAnimation() {
        if (mainDisappearAnim == null) {
            mainDisappearAnim = loadAnimator(mainView, mainDisappearAnimRes);
        }
        // The cached animator keeps its listeners between plays, so old ones are removed first;
        // otherwise each call would stack another dismiss callback.
        mainDisappearAnim.removeAllListeners();
        mainDisappearAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the main animator's end dismisses; after that both views go back to
                // INVISIBLE, their state from before the appear animation.
                dismiss();
                backgroundView.setVisibility(View.INVISIBLE);
                mainView.setVisibility(View.INVISIBLE);
            }
        });
        if (backDisappearAnim == null) {
            backDisappearAnim = loadAnimator(backgroundView, backDisappearAnimRes);
        }
        mainDisappearAnim.start();
        backDisappearAnim.start();
    }

    /**
     * Uses GONE, so the whole root also stops taking layout space; NativeAdDialog calls this when
     * a rewarded ad is displayed.
     */
    public void hideContent(){
        if (dialogRoot != null)
            dialogRoot.setVisibility(View.GONE);
    }

    /**
     * Subclasses override this; NativeAdDialog sends the value as the "type" property of its
     * events and to its ad loader.
     */
    public String getType() {
        return "";
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initContent();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // The content must be set before the root and background lookups, and the main view must
        // be inflated before the loading view so the overlay stays on top.
        setContentView(R.layout.dialog_base_layout);
        setupWindow();
        dialogRoot = findViewById(R.id.root_view);

        backgroundView = dialogRoot.findViewById(R.id.bg_view);
        backgroundView.setVisibility(View.INVISIBLE);
        inflateMainView();
        inflateLoadingView();
        setCancelable(false);
        playAppearAnimation();
        initContent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissed = true;
        cancelAnimations();
    }
}
