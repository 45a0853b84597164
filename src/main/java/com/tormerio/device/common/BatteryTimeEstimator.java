/*
 * Estimates the remaining battery time in milliseconds from the latest battery percentage, scaled
 * by a charge factor, a level factor and a screen factor. A singleton instance registers a
 * receiver for ACTION_BATTERY_CHANGED when it is built, and updateBatteryState keeps
 * batteryPercent current. getRemainingTimeMillis gives one minute per percent, multiplied by the
 * product of the three factors. The battery capacity is read once through reflection at
 * construction and feeds both the charge and screen factors.
 */
package com.tormerio.device.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BatteryTimeEstimator {

    private static final float COMPUTE_LEVEL_V1 = 2.925f; // Slope
    private static final float COMPUTE_LEVEL_OFFSET = 6.5f; // Offset
    private static final float COMPUTE_LEVEL_V2 = 11.7f; // Factor when the level is not positive

    private static final float SCREEN_BASE_WIDTH = 1440.0f;
    private static final float SCREEN_BASE_HEIGHT = 2560.0f;
    // Screen Factor
    private static final float SCREEN_FACTOR = 1.0f;
    private static final float BATTERY_BASE_MAH = 3220.0f;

    private int batteryCapacity = 0;
    /**
     * Starts at 100 and only changes when a broadcast carries a valid level and scale, so
     * estimates before the first broadcast assume a full battery.
     */
    private float batteryPercent = 100f;
    private int level = -1;
    private int scale = -1;
    private int voltage = -1;
    private int temperature = -1;
    private String technology = "Unknown";

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final BatteryTimeEstimator instance = new BatteryTimeEstimator();
    }

    private BatteryTimeEstimator() {
        // A capacity of 0, returned when reflection fails, makes the charge factor fall back to 1
        // and the screen factor fall back to 1 as well.
        batteryCapacity = getBatteryCapacity();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        HSApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBatteryState(intent);
            }
        }, filter);
    }

    private float computeLevelFactor(float batteryPercent) {
        float realFactor;
        if (batteryPercent > 0) {
            // The arctangent curve rises with the percentage and flattens out: at 25 percent it
            // gives about 2.925 * 0.785 + 6.5 = 8.80, and at 100 percent about 2.925 * 1.326 + 6.5
            // = 10.38.
            realFactor = Double.valueOf(COMPUTE_LEVEL_V1 * Math.atan(batteryPercent / 25) + COMPUTE_LEVEL_OFFSET).floatValue();
        } else {
            realFactor = COMPUTE_LEVEL_V2;
        }
        if (realFactor <= 0) {
            realFactor = 1f;
        }
        return realFactor;
    }

    public static BatteryTimeEstimator getInstance() {
        return SingletonHolder.instance;
    }

    private float getEstimateFactor() {
        return getChargeFactor() * computeLevelFactor(batteryPercent) * getScreenFactor();
    }

    // Ratio of the reported full charge (in mAh) to the rated battery capacity
    private float getChargeFactor() {
        File fchargeFull = new File("/sys/class/power_supply/battery/charge_full");
        float chargeFullFactor = 1f;
        if (fchargeFull.exists()) {
            BufferedReader reader = null;
            String chargeFullS = null;
            try {
                reader = new BufferedReader(new FileReader(fchargeFull));
                chargeFullS = reader.readLine();
            } catch (Exception ex) {
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ex) {
                }
            }
            if (chargeFullS != null) {
                long chargeFull = 0;
                try {
                    // The first line of the file is divided by 1000 with integer division so it
                    // can be compared with the mAh capacity, for example "3000000" gives 3000, and
                    // against a 3000 mAh capacity the factor is 1.0.
                    chargeFull = Long.parseLong(chargeFullS) / 1000;
                } catch (NumberFormatException ex) {
                }
                // A missing file, a read failure or an unparsable value leaves the factor at 1.
                if (chargeFull > 0 && batteryCapacity > 0) {
                    chargeFullFactor = chargeFull / (float)batteryCapacity;
                }
            }
        }
        return chargeFullFactor > 0 ? chargeFullFactor : 1;
    }

    private float getScreenFactor() {
        // Screen resolution
        WindowManager wm = (WindowManager) HSApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Takes the cube root of the base screen area over the actual area: a 1080x1920 display
        // gives the cube root of 3686400 / 2073600, about 1.21, so smaller screens raise the
        // estimate.
        float customerScreenFactor = (float) Math.cbrt((SCREEN_BASE_WIDTH * SCREEN_BASE_HEIGHT) / (height * width)) * SCREEN_FACTOR;
        // Scales by capacity relative to 3220 mAh, so a capacity of 0 makes the product 0 and
        // triggers the fallback to 1 below.
        customerScreenFactor = customerScreenFactor * (batteryCapacity / BATTERY_BASE_MAH);

        return customerScreenFactor <= 0 ? 1.0f : customerScreenFactor;
    }

    public void updateBatteryState(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            // Example: level 45 with scale 100 gives 45.0 percent, and an invalid extra of -1
            // keeps the previous percentage.
            if (level >= 0 && scale > 0) {
                batteryPercent = level * 100.0f / scale;
            }
        }
    }

    public long getRemainingTimeMillis() {
        float estimateFactor = getEstimateFactor();
        Float realTime;
        // An empty battery is costed as one percent, so the result is one minute times the factor
        // instead of zero.
        if (batteryPercent == 0) {
            realTime = 1 * 60 * 1000f * estimateFactor;
        } else {
            // Example: 50 percent with a combined factor of 10 gives 50 * 60000 * 10 = 30,000,000
            // ms.
            realTime = batteryPercent * 60 * 1000 * estimateFactor;
        }
        long time = realTime.longValue();

        return time;
    }

    public int getBatteryCapacity() {
        int powerProfileMah = 0;
        double batteryCapacity1 = 0;
        try {
            Class powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfileInstance = powerProfileClass.getConstructor(Context.class).newInstance(HSApplication.getContext());
            // Reads the "battery.capacity" value through PowerProfile.getAveragePower; any
            // exception leaves the capacity at 0.
            batteryCapacity1 = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfileInstance, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("e:" + e.getMessage());
        }
        powerProfileMah = Double.valueOf(batteryCapacity1).intValue();

        return powerProfileMah;
    }
}
