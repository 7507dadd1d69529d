/*
 * Collects a name and one picture per slot, checks them, and posts them as one multipart form to
 * the verification endpoint. The protected arrays imageIds, removeIds, partNames, fileNames and
 * hints run in parallel and are indexed by slot. initView sizes images, removes and imagePaths
 * from imageIds.length, so a subclass has to keep all five arrays the same length. Each slot's
 * index is also its picker request code, and onActivityResult stores the chosen path back into
 * that slot. The submit button stays disabled while the upload runs; showResult either leaves the
 * screen or enables the button again.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 首次个人认证：真实姓名 + 身份证正面、反面、手持照片（重新提交见 AuthenticationPersonalFailedActivity）。
 * AuthenticationCompanyActivity 换用企业的布局、图片和类型。
 */
public class AuthenticationPersonalActivity extends AutoLayoutActivity {
    /**
     * Every picture part is labelled image/png, whatever format the chosen file really has.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * These fields are protected so a subclass can replace them in an instance initializer before
     * onCreate reads them.
     */
    protected int layoutId = R.layout.activity_authentication_personal_failed;
    protected String type = "personal";
    /**
     * Position i in each of these arrays describes the same picture slot.
     */
    protected int[] imageIds = {R.id.iv_IDCard_front, R.id.iv_IDCard_back, R.id.iv_IDCard_hand};
    protected int[] removeIds = {R.id.iv_remove_front, R.id.iv_remove_back, R.id.iv_remove_hand};
    protected String[] partNames = {"front_view", "back_view", "hand_view"};
    /**
     * Each upload's filename is the user id with this name appended; for example, user id 42 gives
     * 42IDCardFront.jpg.
     */
    protected String[] fileNames = {"IDCardFront.jpg", "IDCardBack.jpg", "IDCardHand.jpg"};
    protected String[] hints = {"请添加身份证正面照片", "请添加身份证反面照片", "请添加手持身份证照片"};
    private ImageView iv_back;
    private EditText et_name;
    private ImageView[] images, removes;
    /**
     * A null entry marks an empty slot, and anythingIsValid relies on that to find a missing
     * picture.
     */
    private String[] imagePaths;
    private Button btn_issue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // getInstance returns one picker that other screens, such as the refund screen, also use
        // and set to multi mode. The single-pick, camera-on, no-crop settings and the limit of one
        // therefore have to be applied again here.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(1);
        // initView must run first because setListener attaches listeners to the arrays it fills.
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is the slot index passed from the image click. The bound check keeps any
        // other result from indexing past the arrays; with three slots, only codes 0 to 2 get
        // through.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode < images.length) {
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first item is read, because the select limit of one makes the picker return
            // a single image.
            imagePaths[requestCode] = items.get(0).path;
            Glide.with(this).load(imagePaths[requestCode]).into(images[requestCode]);
            // The remove button appears only once the slot holds a picture.
            removes[requestCode].setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_issue = (Button) findViewById(R.id.btn_issue);
        //首次提交：不显示“认证未通过”
        findViewById(R.id.tv_failed).setVisibility(View.GONE);
        btn_issue.setText("提交");
        // All three arrays are sized from imageIds, so removeIds, partNames, fileNames and hints
        // need at least that many entries.
        images = new ImageView[imageIds.length];
        removes = new ImageView[imageIds.length];
        imagePaths = new String[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            images[i] = (ImageView) findViewById(imageIds[i]);
            removes[i] = (ImageView) findViewById(removeIds[i]);
            // Remove buttons start hidden and are shown again from onActivityResult.
            removes[i].setVisibility(View.GONE);
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (int i = 0; i < images.length; i++) {
            // This per-iteration copy is captured by both listeners; it serves as the picker
            // request code and as the slot to clear.
            final int index = i;
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(AuthenticationPersonalActivity.this, ImageGridActivity.class), index);
                }
            });
            removes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the path back to null makes validation ask for this slot again.
                    images[index].setImageBitmap(null);
                    imagePaths[index] = null;
                    removes[index].setVisibility(View.GONE);
                }
            });
        }
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anythingIsValid()) {
                    // Disabling and greying the button before the request blocks a second upload
                    // while this one is pending; showResult reverses it on failure.
                    btn_issue.setClickable(false);
                    btn_issue.setBackgroundResource(R.drawable.btn_background_cir_grey);
                    sendMultipart();
                }
            }
        });
    }

    private boolean anythingIsValid() {
        // The length is counted in characters of the text, so a one-character name fails here.
        if (et_name.length() < 2) {
            Toast.makeText(this, "名称不能小于2个字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Slots are checked in order and only the first empty one is reported; for example, with
        // the front set and the back missing, the back hint is shown.
        for (int i = 0; i < imagePaths.length; i++) {
            if (imagePaths[i] == null) {
                Toast.makeText(this, hints[i], Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void sendMultipart() {
        String userId = YYUtils.getLoginUserId(this);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < imagePaths.length; i++) {
            // Each slot becomes one form part, named from partNames and carrying the file at that
            // slot's path.
            builder.addFormDataPart(partNames[i], userId + fileNames[i], RequestBody.create(MEDIA_TYPE_PNG, new File(imagePaths[i])));
        }
        String name = null;
        try {
            // The name is URL-encoded because it goes into the request URL rather than the body,
            // so non-ASCII characters become percent escapes.
            name = URLEncoder.encode(et_name.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Url.AUTHENTICATION is filled, in order, with the user id, the encoded name and the type,
        // and the login token goes in as a bearer header.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url(String.format(Url.AUTHENTICATION, userId, name, type))
                .post(builder.build())
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // results go through showResult.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is needed, so the response is closed right away to release
                // the connection.
                int code = response.code();
                response.close();
                showResult(code == Constants.NET_SUCCESS);
            }
        });
    }

    private void showResult(final boolean success) {
        // The callbacks arrive off the main thread, and toasts, navigation and button changes have
        // to run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(getApplicationContext(), "上传认证信息成功", Toast.LENGTH_SHORT).show();
                    // On success the user moves to the finish screen and this screen closes, so
                    // Back does not return to the filled form.
                    startActivity(new Intent(getApplicationContext(), BecomeServiceFinishActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                    btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                    btn_issue.setClickable(true);
                }
            }
        });
    }
}
