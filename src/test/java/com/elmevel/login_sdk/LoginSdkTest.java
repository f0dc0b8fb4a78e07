/*
 * Drives the login SDK's password-change, password-recovery, avatar and new-user screens under
 * Robolectric against ServerStandIn, checking toasts, saved preferences, started intents and the
 * server's stored users. setUp gives every test the same start: a cleared LoginPreferences
 * singleton, user u1 with check key k1 both in the "login" preferences and on the server, and no
 * avatar file. A check that waits on a server answer goes through until, which keeps idling the
 * main looper. A check that needs no request is asserted right after the click.
 */
package com.elmevel.login_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elmevel.login_sdk.util.MD5Util;
import com.elmevel.standin.MediaStandIn;
import com.elmevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing the cached static instance before each test makes getInstance(app) build a new
        // one from this test's application and preferences.
        ReflectionHelpers.setStaticField(LoginPreferences.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Logs in as u1 with check key k1, the same pair the server holds below. commit writes
        // synchronously, so the values are in place before any activity reads them.
        app.getSharedPreferences("login", 0).edit().putString("userId", "u1").putString("checkKey", "k1").commit();
        server = new ServerStandIn();
        // The server keeps the MD5 hex of the password, so the tests compare hashes rather than
        // plain text.
        server.users.put("u1", new ServerStandIn.User(MD5Util.md5Hex("oldpass1"), "k1"));
        // Without this, a test waiting for the avatar file to have length > 0 could pass at once
        // on a file left by an earlier test.
        new File(Constants.AVATAR_PATH).delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition for up to 10 seconds. Each round idles the main looper so that posted
     * callbacks and toasts run, then sleeps 5 ms so other threads can progress. Once the deadline
     * passes with the condition still false, the assertion fails with the message.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Throws ClassCastException if the view with that id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordChecksFormatAndCurrentPasswordThenStoresTheNewKey() throws Exception {
        // On this screen, login_passwordEditText takes the current password and
        // login_confirmPasswordEditText the new one, as the stored hash of newpass22 shows.
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // A two-character password is refused before any request ("password format is wrong"), so
        // the toast is checked at once without until.
        type(activity, R.id.login_passwordEditText, "12");
        type(activity, R.id.login_confirmPasswordEditText, "newpass22");
        activity.findViewById(R.id.login_registerOKButton).performClick();
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        // Only the current password changes here. The server answers "original password is wrong"
        // and the screen stays open.
        type(activity, R.id.login_passwordEditText, "wrongpw1");
        activity.findViewById(R.id.login_registerOKButton).performClick();
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // With the right current password, "changed successfully" appears and the activity
        // finishes. The server then holds the new hash, and the check key saved locally matches
        // the server's.
        type(activity, R.id.login_passwordEditText, "oldpass1");
        activity.findViewById(R.id.login_registerOKButton).performClick();
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        ServerStandIn.User user = server.users.get("u1");
        assertEquals(MD5Util.md5Hex("newpass22"), user.passwordHash);
        assertEquals(user.checkKey, LoginPreferences.getInstance(app).getCheckKey());

        // The recovery link, clicked even on the finishing activity, starts FindPasswordActivity.
        activity.findViewById(R.id.login_findPasswordButton).performClick();
        assertEquals(FindPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPasswordShowsTheServiceAnswer() throws Exception {
        // server.accounts maps an account to the address the new password goes to. The toast ("new
        // password sent to ...") shows that address, and an unknown account gets "user does not
        // exist".
        server.accounts.put("tom@mail.example", "tom@mail.example");
        FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(activity, R.id.login_accountEditText, "tom@mail.example");
        activity.findViewById(R.id.login_findPasswordOKButton).performClick();
        until(() -> "新密码已发送至tom@mail.example".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.login_accountEditText, "nobody");
        activity.findViewById(R.id.login_findPasswordOKButton).performClick();
        until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void localProfileShowsNickAndAvatarAndTakesACroppedPhoto() throws Exception {
        // The nick is saved before setup() so the screen shows it from the start.
        LoginPreferences.getInstance(app).setNick("Tom");
        UpdateAvatarActivity activity = Robolectric.buildActivity(UpdateAvatarActivity.class).setup().get();
        assertEquals("Tom", activity.nickEditText.getText().toString());

        // Tapping the avatar opens a popup holding three children. Choosing the gallery closes the
        // popup and asks for an ACTION_PICK result.
        activity.avatarImageView.performClick();
        assertTrue(activity.popupWindow.isShowing());
        ViewGroup buttons = (ViewGroup) activity.popupWindow.getContentView();
        assertEquals(3, buttons.getChildCount());
        buttons.findViewById(R.id.login_openGalleryButton).performClick();
        assertFalse(activity.popupWindow.isShowing());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked image Uri leads straight to a crop request, and the crop's "data" bitmap is
        // written to Constants.AVATAR_PATH.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(new File(Constants.AVATAR_PATH).length() > 0);

        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        activity.avatarImageView.performClick();
        buttons.findViewById(R.id.login_openCameraButton).performClick();
        // The camera result can be an empty intent because the crop request that follows points at
        // AVATAR_PATH as a file Uri.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        assertTrue(camera.intent.getParcelableExtra("output").toString().startsWith("content://media/"));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(new File(Constants.AVATAR_PATH)), crop.getData());
        // A 64×64 crop replaces the earlier 96×96 one, so a decoded width of 64 proves the file
        // was rewritten.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        assertEquals(64, BitmapFactory.decodeFile(Constants.AVATAR_PATH).getWidth());
        // a crop that hands back no picture keeps the avatar
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("return-data", true));
        assertEquals(64, BitmapFactory.decodeFile(Constants.AVATAR_PATH).getWidth());

        // An empty nick is refused ("invalid user name"). A valid nick goes out in a broadcast
        // with action ...synchro and a "nick" extra, and the screen finishes. The last broadcast
        // is read because others may have been sent before it.
        activity.nickEditText.setText("");
        activity.findViewById(R.id.login_itemRightTextView).performClick();
        assertEquals("无效用户名", ShadowToast.getTextOfLatestToast());
        activity.nickEditText.setText("Tommy");
        activity.findViewById(R.id.login_itemRightTextView).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent synchro = sent.get(sent.size() - 1);
        assertEquals("com.elmevel.bloodglucosemeter.synchro", synchro.getAction());
        assertEquals("Tommy", synchro.getStringExtra("nick"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newThirdPartyUserGetsTheirProfileAndGoesOnToHeightAndWeight() throws Exception {
        // A new user arriving from platform 1 with a profile JSON in "data": birth_year is stored
        // as the int birthday 1990 and location as the city.
        Intent start = new Intent().putExtra("platformCode", 1).putExtra("isNewUser", 1)
                .putExtra("data", "{\"data\":{\"nick\":\"Wei\",\"birth_year\":\"1990\",\"sex\":\"1\",\"location\":\"Beijing\",\"head\":\"\"}}");
        UpdateAvatarActivity activity = Robolectric.buildActivity(UpdateAvatarActivity.class, start).setup().get();
        assertEquals("Wei", activity.nickEditText.getText().toString());
        LoginPreferences preferences = LoginPreferences.getInstance(app);
        assertEquals(1990, preferences.getBirthday());
        assertEquals("Beijing", preferences.getCity());
        // The avatar file appears only after setup, even with an empty head, so the test waits for
        // it.
        until(() -> new File(Constants.AVATAR_PATH).length() > 0);

        // Saving a new user's profile starts UpdateStatureActivity, which is then built from that
        // same intent.
        activity.findViewById(R.id.login_itemRightTextView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateStatureActivity.class.getName(), next.getComponent().getClassName());
        UpdateStatureActivity stature = Robolectric.buildActivity(UpdateStatureActivity.class, next).setup().get();
        // With the weight empty, the screen refuses ("please enter height and weight") and stays
        // open. With both fields filled, it stores 172 and 64 and finishes.
        type(stature, R.id.login_heightEditText, "172");
        type(stature, R.id.login_weightEditText, "");
        stature.findViewById(R.id.login_itemRightTextView).performClick();
        assertEquals("请输入身高和体重", ShadowToast.getTextOfLatestToast());
        type(stature, R.id.login_weightEditText, "64");
        stature.findViewById(R.id.login_itemRightTextView).performClick();
        assertTrue(stature.isFinishing());
        assertEquals(172, preferences.getBodyHeight());
        assertEquals(64, preferences.getBodyWeight());
    }
}
