package com.tormerio.device.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AppInfoProviderTest {

    private static final String AUTHORITY = "com.richflower.coin.cn.app_info";

    private boolean isValid(String packageName, HSAppFilter filter) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_PACKAGE_NAME", packageName);
        extras.putParcelable("EXTRA_KEY_APP_FILTER", filter);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle result = resolver.call(Uri.parse("content://" + AUTHORITY), "METHOD_IS_VALID", null, extras);
        return result.getBoolean("EXTRA_KEY_IS_VALID");
    }

    private static void install(String packageName, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void answersWhetherAnInstalledAppPassesTheFilter() {
        Robolectric.setupContentProvider(AppInfoProvider.class, AUTHORITY);
        install("com.example.system", true);
        install("com.example.user", false);
        String self = RuntimeEnvironment.getApplication().getPackageName();

        // the app itself is always excluded unless the filter ignores that list
        assertFalse(isValid(self, new HSAppFilter()));
        assertTrue(isValid(self, new HSAppFilter().ignoreMustExcludeList()));
        // exclude rules, with an include rule winning over them
        assertFalse(isValid("com.example.system", new HSAppFilter().excludeSystem()));
        assertTrue(isValid("com.example.user", new HSAppFilter().excludeSystem()));
        assertTrue(isValid("com.example.system", new HSAppFilter().excludeSystem().includeList(Collections.singletonList("com.example.system"))));
        assertFalse(isValid("com.example.user", new HSAppFilter().excludeRegularExpression("com\\.example\\..*")));
        // an app that is not installed is never valid
        assertFalse(isValid("com.example.absent", new HSAppFilter()));
    }
}
