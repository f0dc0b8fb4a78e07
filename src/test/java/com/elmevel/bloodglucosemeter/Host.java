package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.login_sdk.LoginPreferences;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;
import com.elmevel.standin.JackMeterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Starts MainActivity as a phone with Bluetooth LE would, and waits for background work. */
final class Host {
    static JackMeterStandIn jackMeter;
    static ActivityController<MainActivity> controller;

    /** Clears what one run leaves in static fields: the app's singletons and the entry mode. */
    static void reset() {
        DeviceMode.mode = 0;
        ReflectionHelpers.setStaticField(BloodGlucoseDao.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginPreferences.class, "instance", null);
    }

    static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return startManual();
    }

    /** As on a phone without Bluetooth LE: readings are typed in. */
    static MainActivity startManual() {
        jackMeter = new JackMeterStandIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits for the work queued on the app's background thread so far. */
    static void drain() throws Exception {
        ExecutorServiceUtil.getInstance().submit(() -> { }).get();
    }

    /** Runs the main looper until condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(5);
        }
    }
}
