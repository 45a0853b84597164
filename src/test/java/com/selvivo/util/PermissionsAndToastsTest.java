package com.selvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class PermissionsAndToastsTest {

    @Test
    public void permissionStatusFollowsTheGrantsOfTheGroup() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionChecker.isPermissionGranted(Manifest.permission.CAMERA));
        assertFalse(PermissionChecker.isPermissionGranted(""));
        assertEquals(-1, PermissionManager.getPermissionStatus(app, Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // another permission of the group is granted
        assertEquals(1, PermissionManager.getPermissionStatus(app, Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(0, PermissionManager.getPermissionStatus(app, Manifest.permission.ACCESS_COARSE_LOCATION));
        assertTrue(PermissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void toastsShowOnTheMainThread() {
        Toaster.showText("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
