// The start command (README): runs MainActivity under Robolectric, its host here, joined to the
// meter, jack meter and server stand-ins, and prints what the screen shows.
package com.elmevel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.comments.put(new JSONObject().put("time", System.currentTimeMillis()).put("name", "Dr. Li")
                .put("content", "Keep a steady routine.").put("tag", "diet").put("title", "Morning readings").put("value", "6.1"));
        MeterStandIn meter = new MeterStandIn();
        meter.records.add(new int[]{26, 12, 16, 7, 30, 1020});
        new JackMeterStandIn();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        meter.advertise();
        settle();
        System.out.println("== main screen");
        print(activity.getWindow().getDecorView());
        ViewGroup tabs = (ViewGroup) activity.findViewById(com.elmevel.bloodglucosemeter.R.id.main_tabs);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            ((RadioButton) tabs.getChildAt(i)).setChecked(true);
            settle();
            System.out.println("== tab " + ((RadioButton) tabs.getChildAt(i)).getText());
            print(activity.findViewById(com.elmevel.bloodglucosemeter.R.id.main_content));
        }
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
