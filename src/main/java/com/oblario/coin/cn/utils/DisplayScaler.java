/*
 * Overwrites the xdpi value of DisplayMetrics with widthPixels*72/originWidthDp. It writes to the
 * given Resources' metrics, to the application context's metrics, and to every DisplayMetrics held
 * in fields that reflection finds on the Resources class hierarchy. The first call scans the
 * classes and caches the matching fields in a static list; later calls reuse that list and read
 * the fields from whatever Resources object is passed in. The same Resources object is returned.
 */
package com.oblario.coin.cn.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.tormerio.app.framework.HSApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现动态屏幕缩放
 * <p>
 * {@link #scaleResources(Resources, int)}.
 */
public final class DisplayScaler {

    /**
     * Null until the first scan, then shared by every later call; it holds only fields that had a
     * non-null value on the first instance scanned.
     */
    private static List<Field> cachedFields;

    @NonNull
    public static Resources scaleResources(@NonNull Resources resources, int originWidthDp) {
        // Float arithmetic, e.g. widthPixels 1080 with originWidthDp 360 gives 1080*72/360 = 216;
        // originWidthDp 0 yields Infinity (NaN if width is also 0) rather than an exception.
        float scale = resources.getDisplayMetrics().widthPixels * 72f / originWidthDp;
        applyXdpi(resources, scale);
        return resources;
    }

    /**
     * Any reflection or cast failure becomes null, which the scan treats as "skip this field".
     */
    private static DisplayMetrics getMetricsFromField(Resources resources, Field displayMetricsField) {
        try {
            return (DisplayMetrics) displayMetricsField.get(resources);
        } catch (Exception e) {
            return null;
        }
    }

    private static void applyXdpi(@NonNull Resources resources, float xdpi) {
        resources.getDisplayMetrics().xdpi = xdpi;
        HSApplication.getContext().getResources().getDisplayMetrics().xdpi = xdpi;
        scanAndApplyXdpi(resources, xdpi);
    }

    /**
     * The type test also matches fields declared as a supertype such as Object; for those, the
     * cast in getMetricsFromField fails unless the value really is a DisplayMetrics, and the field
     * is skipped.
     */
    private static void scanAndApplyXdpi(Resources resources, float xdpi) {
        if (cachedFields == null) {
            cachedFields = new ArrayList<>();
            Class resourcesClass = resources.getClass();

            do {
                Field[] declaredFields = resourcesClass.getDeclaredFields();
                // A class with no declared fields ends the walk, so its superclasses are not
                // scanned.
                if (declaredFields == null || declaredFields.length <= 0) {
                    break;
                }

                for (Field field : declaredFields) {
                    if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics displayMetrics = getMetricsFromField(resources, field);
                        if (displayMetrics != null) {
                            cachedFields.add(field);
                            displayMetrics.xdpi = xdpi;
                        }
                    }
                }

                resourcesClass = resourcesClass.getSuperclass();
            } while (resourcesClass != null);
        } else {
            // Later calls never rescan, so fields that were null or unmatched on the first
            // instance are never updated.
            applyXdpiToCachedFields(resources, xdpi);
        }
    }

    /**
     * Each field is handled on its own; an exception is printed and the loop moves to the next
     * field.
     */
    private static void applyXdpiToCachedFields(Resources resources, float xdpi) {
        for (Field cachedField : cachedFields) {
            try {
                DisplayMetrics displayMetrics = (DisplayMetrics) cachedField.get(resources);
                if (displayMetrics != null) {
                    displayMetrics.xdpi = xdpi;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
