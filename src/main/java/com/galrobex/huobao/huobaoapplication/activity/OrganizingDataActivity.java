/*
 * Lets the logged-in user edit their profile: nickname, sex, description, avatar and background
 * image. On create it fetches the current profile by user id and fills the form on the UI thread.
 * Tapping the avatar or the background opens a single-image picker, and the chosen local path is
 * stored in avatarPath or backgroundPath and previewed. Save requires a nickname, disables the
 * button and posts a multipart form with the login token as a Bearer header. showResult then
 * either closes the screen or re-enables the button so the user can retry.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 编辑资料：昵称、性别、简介、头像、主页背景
 */
public class OrganizingDataActivity extends AutoLayoutActivity {
    /**
     * Content type sent for both image file parts built in saveData.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Request codes passed to the image picker so onActivityResult can tell whether the returned
     * image is for the avatar or the background.
     */
    private static final int RESULT_AVATAR_IMAGE = 0;
    private static final int RESULT_BACKGROUND_IMAGE = 1;
    private ImageView iv_back, iv_icon, iv_background;
    private EditText et_nickName, et_description;
    private RadioButton rb_man, rb_woman;
    private Button btn_save;
    /**
     * Local file paths of images picked in this session. Each stays null until the user picks that
     * image, and a null path leaves that image part out of the save request.
     */
    private String avatarPath, backgroundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizing_data);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // The picker is a shared singleton, so its settings are applied here before either image
        // view can open it: one image, camera allowed, no cropping.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(1);
        // initView must run before setListener and initData, because both use the view fields it
        // fills.
        initView();
        setListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry picker items are handled, so cancelling the picker leaves the
        // previous path and preview unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (requestCode == RESULT_AVATAR_IMAGE) {
                // With a select limit of 1, only the first item is used.
                avatarPath = images.get(0).path;
                Glide.with(this).load(avatarPath).into(iv_icon);
            } else if (requestCode == RESULT_BACKGROUND_IMAGE) {
                backgroundPath = images.get(0).path;
                Glide.with(this).load(backgroundPath).into(iv_background);
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        et_nickName = (EditText) findViewById(R.id.et_nickName);
        et_description = (EditText) findViewById(R.id.et_description);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        btn_save = (Button) findViewById(R.id.btn_save);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrganizingDataActivity.this, ImageGridActivity.class), RESULT_AVATAR_IMAGE);
            }
        });
        iv_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrganizingDataActivity.this, ImageGridActivity.class), RESULT_BACKGROUND_IMAGE);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the nickname is required. Description and sex may be empty.
                if (et_nickName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(OrganizingDataActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while the upload runs; showResult re-enables it only on failure.
                btn_save.setClickable(false);
                saveData();
            }
        });
    }

    //读取当前资料
    private void initData() {
        // The user id is appended straight to the end of the info URL.
        Request request = new Request.Builder()
                .url(Url.GET_USERINFO + YYUtils.getLoginUserId(this))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on a background thread, so the parsed model is handed to
                // runOnUiThread before any view is touched.
                if (response.code() == Constants.NET_SUCCESS) {
                    final UserModel userModel = new Gson().fromJson(response.body().string(), UserModel.class);
                    // A retCode of 0 marks a successful lookup. Any other code leaves the form as
                    // laid out.
                    if (userModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response can arrive after the user has left the screen.
                                // Returning here keeps Glide from loading into a destroyed
                                // activity.
                                if (isDestroyed()) {
                                    return;
                                }
                                et_nickName.setText(userModel.getNickName());
                                et_description.setText(userModel.getUserDescription());
                                // Sex is stored as the Chinese words for male and female. Any
                                // other value leaves both buttons unchecked.
                                rb_man.setChecked("男".equals(userModel.getSex()));
                                rb_woman.setChecked("女".equals(userModel.getSex()));
                                if (userModel.getAvtarUrl() != null) {
                                    // The server returns relative image paths, so they are joined
                                    // onto Url.BASE_ADDRESS.
                                    Glide.with(OrganizingDataActivity.this).load(Url.BASE_ADDRESS + userModel.getAvtarUrl()).into(iv_icon);
                                }
                                if (userModel.getBackgroundUrl() != null) {
                                    Glide.with(OrganizingDataActivity.this).load(Url.BASE_ADDRESS + userModel.getBackgroundUrl()).into(iv_background);
                                }
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void saveData() {
        // The text parts are always sent. The nickname is trimmed and the description is sent as
        // typed. Sex is the male value if rb_man is checked, otherwise the female value if
        // rb_woman is checked, otherwise an empty string.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("nickName", et_nickName.getText().toString().trim())
                .addFormDataPart("sex", rb_man.isChecked() ? "男" : rb_woman.isChecked() ? "女" : "")
                .addFormDataPart("userDescription", et_description.getText().toString());
        // The fixed part file names are what the server receives, whatever the picked files were
        // called.
        if (avatarPath != null) {
            builder.addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MEDIA_TYPE_PNG, new File(avatarPath)));
        }
        if (backgroundPath != null) {
            builder.addFormDataPart("background", "background.jpg", RequestBody.create(MEDIA_TYPE_PNG, new File(backgroundPath)));
        }
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url(Url.ORGANIZING_DATA)
                .post(builder.build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status other than Constants.NET_SUCCESS counts as failure, and the body
                // is not read.
                showResult(response.code() == Constants.NET_SUCCESS);
                response.close();
            }
        });
    }

    /**
     * Called from OkHttp callback threads, so it switches to the UI thread. On success it shows a
     * toast and finishes; on failure it shows a retry toast and restores the save button.
     */
    private void showResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(OrganizingDataActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(OrganizingDataActivity.this, "保存失败请重试", Toast.LENGTH_SHORT).show();
                    btn_save.setClickable(true);
                }
            }
        });
    }
}
