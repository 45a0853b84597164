/*
 * Shows a centered toast with either the platform's default view or an inflated layout resized to
 * the screen width. A version check picks one of two paths, and only the Android 7 path reaches
 * into the toast through reflection, using fields looked up once in the static block. Every path
 * catches its own exceptions, so a failed toast is dropped without reaching the caller.
 */
package com.selvivo.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.framework.HSApplication;

import java.lang.reflect.Field;

class ToastHelper {
    /**
     * Reflection handles to the toast's internal TN object and to its handler field; they stay
     * null if either lookup fails.
     */
    private static Field toastTnField;
    private static Field handlerField;

    static {
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            handlerField = toastTnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    private static View createCustomView(CharSequence message, int customToastLayout) {
        // Sizes are in the units DensityUtil returns. Example: a screen width of 1080 gives 945 by
        // 229 after the int casts.
        float width = DensityUtil.getScreenWidth(HSApplication.getContext()) * 0.875f;
        float height = width / 4.116f;

        View result = LayoutInflater.from(HSApplication.getContext()).inflate(customToastLayout, null);
        if (result instanceof ViewGroup) {
            ViewGroup layoutRoot = (ViewGroup) result;
            // Only direct TextView children get the size and the text; nested text views and other
            // children are left as they are.
            for (int i = 0; i < layoutRoot.getChildCount(); i++) {
                View child = layoutRoot.getChildAt(i);
                if (child instanceof TextView) {
                    child.getLayoutParams().width = (int) width;
                    child.getLayoutParams().height = (int) height;
                    ((TextView) child).setText(message);
                }
            }
        } else if (result instanceof TextView) {
            // A root inflated without a parent has no layout params, so they are created before
            // sizing.
            if (result.getLayoutParams() == null) {
                result.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
            }
            result.getLayoutParams().width = (int) width;
            result.getLayoutParams().height = (int) height;
            ((TextView) result).setText(message);
        }

        // A root of any other type comes back unchanged and without the message.
        return result;
    }

    private static void hookHandler(Toast toast) {
        try {
            // If the static lookups failed, the fields are null and this throws; the catch leaves
            // the toast unwrapped, and it is still shown.
            Object tn = toastTnField.get(toast);
            Handler handler = (Handler) handlerField.get(tn);
            // The wrapper uses the no-argument Handler constructor, so it binds to the calling
            // thread's Looper and throws if that thread has none, which the catch absorbs.
            handlerField.set(tn, new SafeHandler(handler));
        } catch (Exception e) {
        }
    }

    /**
     * On Android 7.0 and 7.1 the toast's internal handler is wrapped so that it swallows exceptions.
     */
    public static void show(CharSequence message, int duration, int customToastLayout) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            showLegacy(message, duration, customToastLayout);
        } else {
            showModern(message, duration, customToastLayout);
        }
    }

    private static void showLegacy(CharSequence message, int duration, int customToastLayout) {
        try {
            Toast toast = Toast.makeText(HSApplication.getContext(), message, duration);

            if (customToastLayout > 0) {
                toast.setView(createCustomView(message, customToastLayout));
            }

            toast.setGravity(Gravity.CENTER, 0, 0);
            // Wrapped after setView and setGravity but before show, so the messages that show
            // triggers pass through the wrapper.
            hookHandler(toast);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    private static void showModern(CharSequence message, int duration, int customToastLayout) {
        try {
            Toast toast = Toast.makeText(HSApplication.getContext(), message, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);

            if (customToastLayout > 0) {
                toast.setView(createCustomView(message, customToastLayout));
            } else {
                // Default toast view: center its message text.
                // From Android 11 on a text toast has no view of its own.
                TextView tvMessage = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                // Null when there is no view or the view lacks the platform message id; the text
                // then keeps its default alignment.
                if (tvMessage != null) {
                    tvMessage.setGravity(Gravity.CENTER);
                }
            }

            toast.setDuration(duration);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Messages reach the original handler through this wrapper: dispatchMessage guards the whole
     * dispatch, and handleMessage forwards to the target, with each level swallowing exceptions.
     */
    private static class SafeHandler extends Handler {
        private final Handler target;

        private SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message message) {
            try {
                // The base dispatch runs a message's own callback if it has one, and otherwise
                // calls the overridden handleMessage below.
                super.dispatchMessage(message);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message message) {
            try {
                target.handleMessage(message);
            } catch (Exception ignored) {
            }
        }
    }
}
