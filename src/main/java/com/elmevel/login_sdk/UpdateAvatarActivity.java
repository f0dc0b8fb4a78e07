/*
 * Lets a user set a nickname and avatar, prefilled either from a third-party profile passed in the
 * launch extras or from stored preferences and the image at AVATAR_PATH. onCreate picks the data
 * source, and the isNewUser flag picks the title button text. Avatar picks come back through
 * onActivityResult, which sends camera and gallery results through a square crop, then writes the
 * cropped bitmap to AVATAR_PATH and shows it. On confirm, onClick checks the nick, may send an
 * ordered sync broadcast with the nick and stored profile fields, and moves new users on to
 * UpdateStatureActivity.
 */
package com.elmevel.login_sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elmevel.login_sdk.models.UserData;
import com.elmevel.login_sdk.ui.BottomPopupWindow;
import com.elmevel.login_sdk.ui.CircleImageView;
import com.elmevel.login_sdk.util.ImageHelper;
import com.elmevel.login_sdk.util.JsonParseUtil;
import com.elmevel.login_sdk.util.Logger;
import com.elmevel.login_sdk.util.PromptManager;
import com.elmevel.login_sdk.util.VerifyUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UpdateAvatarActivity extends BaseActivity implements View.OnClickListener {
    Context context;

    EditText nickEditText;

    CircleImageView avatarImageView;

    BottomPopupWindow popupWindow;

    /** 是否是新用户 */
    private boolean isNewUser;

    // 按钮
    View.OnClickListener popupClickListener = new AvatarSourceClickListener(this);

    private Bundle extras;

    private UserData userData;

    /**
     * Raw profile JSON from the launch extras; it is set only for platform codes 0, 1 and 2,
     * otherwise it stays null.
     */
    private String jsonData;

    /**
     * Starts the system crop activity on the given image with a 1:1 aspect and a 96x96 output,
     * asking for the bitmap inline via return-data; the result returns under request code 3.
     */
    private void cropImage(Uri selectedUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);

        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the view tags that onClick reads as change markers, then picks the exit animation
        // by isNewUser: sideways for the new-user flow, vertical otherwise.
        nickEditText.setTag(null);
        avatarImageView.setTag(null);
        if (isNewUser) {
            overridePendingTransition(R.anim.login_slide_left_in, R.anim.login_slide_right_out);
        } else {
            overridePendingTransition(R.anim.login_slide_top_in, R.anim.login_slide_bottom_out);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 1 the captured photo is taken from the file at AVATAR_PATH, not from
        // the returned intent, and that file is handed to the cropper.
        if (1 == requestCode && resultCode == RESULT_OK) {
            PromptManager.showToastTest(context, "拍照完毕 : requestCode = " + requestCode);
            // 把照相机返回的图片进行裁剪。
            cropImage(Uri.fromFile(new File(AVATAR_PATH)));

        } else if (2 == requestCode && resultCode == RESULT_OK) {
            // Without data there is no Uri to crop, so the gallery pick is dropped.
            if (data != null) {
                cropImage(data.getData());
            }

        } else if (3 == requestCode && resultCode == RESULT_OK) {

            // The crop result is read first as a file at the returned Uri's path, then as the
            // inline data bitmap; if neither gives a bitmap, nothing is saved or shown.
            Bitmap bitmap = null;

            // 1.判断裁剪时是否生成了全新的图库中的图片。
            Uri uri = data.getData();
            if (uri != null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
            // 2.是否在公用的data数据块上生成新的图片
            if (bitmap == null) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.get("data") != null) {
                    // data是返回的由Intent传过来的是一个Bitmap.
                    bitmap = (Bitmap) extras.get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
            }
            if (bitmap == null) {
                return;
            }
            // 把裁剪后的Bitmap保存到 AVATAR_PATH
            ImageHelper.getFileFromBytes(ImageHelper.Bitmap2Bytes(bitmap), AVATAR_PATH);
            // 显示图片
            avatarImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The left title item closes without sending anything. The right item validates the nick: an
     * invalid nick shows a toast and keeps the screen open, while a valid one reaches finish after
     * any broadcast or navigation.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_itemLeftTextView) {
            finish();
        } else if (id == R.id.login_itemRightTextView) {
            if (VerifyUtil.checkUserName(nickEditText.getText().toString())) {
                Intent intent = new Intent();
                Object nickTag = nickEditText.getTag();
                Object avatarTag = avatarImageView.getTag();
                // The sync broadcast goes out only when the nick or avatar view holds a tag or the
                // user is new; an existing user with neither tag sends nothing.
                if (nickTag != null || avatarTag != null || isNewUser) {

                    // An existing user whose avatar view has no tag gets avatar=true in the
                    // broadcast; new users never carry this extra.
                    if (avatarTag == null && !isNewUser) {
                        intent.putExtra("avatar", true);
                    }
                    // 更新数据同步
                    String nick = nickEditText.getText().toString();
                    String action = getPackageName() + ".synchro";
                    // Apart from the edited nick, every field comes from LoginPreferences; for
                    // third-party users, sex, birth year and city are the values onCreate wrote
                    // there.
                    intent.putExtra("flag", 1);
                    intent.putExtra("nick", nick);
                    intent.putExtra("sex", LoginPreferences.getInstance(context).getSex());
                    intent.putExtra("year", LoginPreferences.getInstance(context).getBirthday());
                    intent.putExtra("height", LoginPreferences.getInstance(context).getBodyHeight());
                    intent.putExtra("weight", LoginPreferences.getInstance(context).getBodyWeight());
                    intent.putExtra("city", LoginPreferences.getInstance(context).getCity());
                    intent.setAction(action);
                    // The ordered broadcast uses the action <package>.synchro and reaches only
                    // receivers that hold the package-scoped RECV_LOGIN permission.
                    String permission = getPackageName() + ".RECV_LOGIN";
                    sendOrderedBroadcast(intent, permission);
                }

                // New users move on to UpdateStatureActivity; this screen still finishes below, so
                // Back from there does not return here.
                if (isNewUser) {
                    intent = new Intent(context, UpdateStatureActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.login_slide_right_in, R.anim.login_slide_left_out);
                }

            } else {
                PromptManager.showToast(context, "无效用户名");
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.login_account_update_avartar);

        // 是否是新用户
        isNewUser = getIntent().getIntExtra("isNewUser", 0) == 1;

        // New users get a Next item on the right, existing users get Save; the same right-item
        // branch in onClick handles both.
        if (isNewUser) {
            setTitleItems(getString(R.string.login_return), null, getResources().getDrawable(R.drawable.login_ic_return), getString(R.string.login_next));

        } else {
            setTitleItems(getString(R.string.login_return), null, getResources().getDrawable(R.drawable.login_ic_return), getString(R.string.login_save));
        }
        setOnTitleItemClickListener(this);

        setContentView(R.layout.login_activity_update_avatar);
        context = this;

        nickEditText = (EditText) findViewById(R.id.login_nickEditText);
        nickEditText.setOnClickListener(new NickClickListener(this));

        // 头像
        avatarImageView = (CircleImageView) findViewById(R.id.login_avatarImageView);
        avatarImageView.setOnClickListener(new AvatarClickListener(this));

        // 如果是第三方登陆的用户
        extras = getIntent().getExtras();
        // Any extras select the third-party path, even without platformCode, which then reads as 0
        // and goes to parseJsonDataQq.
        if (extras != null) {
            int platformCode = extras.getInt("platformCode");
            // Codes 0, 1 and 2 all read the same data string; any other code leaves jsonData null
            // and userData unset.
            switch (platformCode) {
                case 0:
                    jsonData = extras.getString("data");
                    break;
                case 1:
                    jsonData = extras.getString("data");
                    break;
                case 2:
                    jsonData = extras.getString("data");
                    break;
            }
            Logger.i("UpdateAvatarActivity", "jsonData =  " + jsonData);

            if (1 == platformCode) {
                // 腾讯
                userData = JsonParseUtil.parseJsonDataTencent(jsonData);

            } else if (2 == platformCode) {
                userData = JsonParseUtil.parseJsonDataSina(jsonData);
            } else if (platformCode == 0) {
                userData = JsonParseUtil.parseJsonDataQq(jsonData);
            }
            if (userData != null) {
                String nick = userData.getNick();
                String birth_year = userData.getBirth_year();
                // The birth year falls back to 2014 when it is empty or not an integer; a parse
                // failure is swallowed and keeps that default.
                int year = 2014;
                if (TextUtils.isEmpty(birth_year)) {
                    year = 2014;
                } else {
                    try {
                        year = Integer.parseInt(birth_year);
                    } catch (Exception e) {
                    }
                }
                // The parsed values overwrite the stored nick, birthday, sex and city, so the
                // later sync broadcast carries them.
                LoginPreferences.getInstance(context).setNick(nick);
                LoginPreferences.getInstance(context).setBirthday(year);
                LoginPreferences.getInstance(context).setSex(userData.getSex());

                LoginPreferences.getInstance(context).setCity(userData.getLocation());

                nickEditText.setText("" + nick);

                // The placeholder is shown while loading, for an empty Uri and on failure, and
                // loaded images are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.login_rank_default).showImageForEmptyUri(R.drawable.login_rank_default).showImageOnFail(R.drawable.login_rank_default).cacheInMemory(true).cacheOnDisk(true).build();

                String head = userData.getHead();
                // A head value equal to "/100" or empty is replaced by a fixed default avatar URL
                // before loading.
                if("/100".equals(head) || TextUtils.isEmpty(head)){
                    head = "http://www.vendor.example/bloc//images/default_avatar.png";
                }
                ImageLoader.getInstance().displayImage(head, avatarImageView, options, new AvatarLoadingListener(this));
            }

        } else {
            // 本地注册用户
            String nick = LoginPreferences.getInstance(context).getNick();
            nickEditText.setText("" + nick);
            // Local users get the nick from preferences and a scaled-down image from AVATAR_PATH;
            // if that decode gives null, the layout's default image stays.
            Bitmap bitmap = ImageHelper.createSmallImage(AVATAR_PATH);
            if (bitmap != null) {
                avatarImageView.setImageBitmap(bitmap);
            }
        }

    }
}
