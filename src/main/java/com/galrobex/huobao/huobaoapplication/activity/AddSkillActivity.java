/*
 * Lets the user pick one skill image from the gallery or camera, type a skill name, and upload
 * both to the server. initImagePicker configures the picker before the image view's click listener
 * opens ImageGridActivity. onActivityResult stores the chosen path in skillImageUri, which the
 * remove button clears and sendMultipart reads. sendMultipart validates with anythingIsValid,
 * disables the issue button, and compresses the image into a multipart form. It sends the name as
 * a URL-encoded query parameter with the saved token and user id, and re-enables the button on
 * every failure path. A touch outside a focused EditText hides the soft keyboard.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.galrobex.huobao.huobaoapplication.utils.ZoomImageSizeUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileNotFoundException;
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
 * 添加技能
 */
public class AddSkillActivity extends AutoLayoutActivity {
    /**
     * Opened on the "loginUser" preferences; sendMultipart reads the "token" and "userId" entries
     * from it at upload time.
     */
    private SharedPreferences mSharedPreferences;
    private ImagePicker imagePicker;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * The same request code is used to launch ImageGridActivity and to match its result in
     * onActivityResult, so the two must stay in step.
     */
    private static final int RESULT_SKILLf_IMAGE = 0x000;     //选择技能图片的请求码
    private ImageView iv_back;
    private ImageView iv_skill_img;  //添加技能 图片(要从相册或者拍照    上传到服务器)
    private EditText et_name;
    private Button btn_issue;
    /**
     * Null means no image is chosen. It is set from the picker result, cleared by the remove
     * button, and checked by anythingIsValid before upload.
     */
    private String skillImageUri;     //技能图片
    private ImageView iv_remove_skill_img;    //移除技能图片按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_skill);
        //改变状态栏的颜色为主题色
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        mSharedPreferences= getSharedPreferences("loginUser", MODE_PRIVATE);
        initImagePicker();
        initView();
        setListener();
    }

    private void initImagePicker() {
        // ImagePicker.getInstance returns one shared instance, so these settings must be applied
        // before ImageGridActivity is opened, and they affect every later pick that uses it.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);                      //多选模式
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        // Single mode with a limit of 1 yields a one-item result list, which is why
        // onActivityResult reads only index 0.
        imagePicker.setSelectLimit(1);                       //选中数量限制
        imagePicker.setFocusWidth(600);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(400);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(400);                         //保存文件的高度。单位像素
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_SKILLf_IMAGE://选择技能图片返回
                // Any other result code, such as the user backing out of the picker, leaves the
                // current image and skillImageUri as they were.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        String picturePath = images.get(0).path; // 图片路径
                        Glide.with(this).load(picturePath).into(iv_skill_img);   //显示图片
                            // A non-null path reveals the remove button; picking again simply
                            // overwrites the previous path and image.
                            skillImageUri = picturePath;
                            if (skillImageUri != null) {
                                iv_remove_skill_img.setVisibility(View.VISIBLE);
                            }

                    }
                }
                break;

        }
    }

    private void setListener() {
        //返回键监听
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //修改技能照片监听
        iv_skill_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSkillActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_SKILLf_IMAGE);
            }
        });
        //移除技能照片监听
        iv_remove_skill_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes anythingIsValid reject the next upload until a new image
                // is picked.
                skillImageUri = null;
                        iv_skill_img.setImageBitmap(null);
                        iv_remove_skill_img.setVisibility(View.GONE);
            }
        });


        //点击上传：将数据发送到服务器
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMultipart();
            }
        });

    }

    private void initView() {
        iv_remove_skill_img = (ImageView) findViewById(R.id.iv_remove_skill_img);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_skill_img = (ImageView) findViewById(R.id.iv_skill_img);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_issue = (Button) findViewById(R.id.btn_issue);
    }


    private void sendMultipart() {
        if (anythingIsValid()) {
            //防重复提交：
            btn_issue.setClickable(false);
            btn_issue.setBackgroundResource(R.drawable.btn_background_cir_grey);
            // Both values default to an empty string, which gives a bare "Bearer " header and an
            // empty user id in the request path.
            String token = mSharedPreferences.getString("token", "");
            String userId = mSharedPreferences.getString("userId","");
            OkHttpClient mOkHttpClient = new OkHttpClient();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            try {
                // The picked image is resized by ZoomImageSizeUtil, and the file at the returned
                // path is what gets uploaded. If that file cannot be found, the button is restored
                // and the method returns before any request is built.
                File skillImage = new File(ZoomImageSizeUtil.zoomImageSizeByFilePath(AddSkillActivity.this, skillImageUri, 1.0, ZoomImageSizeUtil.MB));
                builder.addFormDataPart("skill_img", userId + "IDCardFront.jpg", RequestBody.create(MEDIA_TYPE_PNG, skillImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                btn_issue.setClickable(true);
                return;
            }

            RequestBody requestBody = builder.build();

            String skill_name = null;
            try {
                // Encoding keeps spaces and symbols from breaking the query string; for example "a
                // b&c" becomes "a+b%26c".
                skill_name = URLEncoder.encode(et_name.getText().toString(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder().header("Authorization", "Bearer " + token).url(String.format("https://api.example/api/user/skill/%s/add?skill_name=%s", userId, skill_name)).post(requestBody).build();
            // OkHttp calls these callbacks on a background thread, so every toast and button
            // change is posted with runOnUiThread.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AddSkillActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddSkillActivity.this, "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                            btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                            btn_issue.setClickable(true);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only the status code is checked and the body is never read, so the response
                    // is closed immediately to release the connection.
                    response.close();
                    if (response.code() == Constants.NET_SUCCESS) {
                        AddSkillActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddSkillActivity.this, "上传认证信息成功", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(AddSkillActivity.this, MyAccountActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if MyAccountActivity is already in
                                // the back stack, the activities above it, this one included, are
                                // finished.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//kill掉之前的acitivty
                                startActivity(intent);
                            }
                        });
                    } else {
                        AddSkillActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddSkillActivity.this, "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                                btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                                btn_issue.setClickable(true);
                            }
                        });
                    }
                }
            });
        }
    }
    //检测说有信息是否填写完整，返回true or false
    private boolean anythingIsValid() {
        // The checks run in order and only the first failure shows a toast, so an empty name is
        // reported before a missing image.
        boolean valid = false;
        if ("".equals(et_name.getText().toString()) || et_name.getText().toString()==null) {
            Toast.makeText(this, "头衔不能为空！", Toast.LENGTH_SHORT).show();
        }else if ("".equals(skillImageUri) || skillImageUri==null) {
            Toast.makeText(this,"请添加证书！",Toast.LENGTH_SHORT).show();
        }else {
            valid = true;
        }


        return valid;
    }

    // 1. 获取触摸事件 2.判断是否在EditText中 3,是操作view 否隐藏
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, and the event is always passed on to super so normal
        // touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断点击的是否是输入框
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window bounds. For an EditText at left 100, top 200, 300 wide and 50 high, right is 400
        // and bottom is 250. A touch at (150, 220) gives false and the keyboard stays; a touch at
        // (150, 300) gives true. Touches exactly on an edge count as outside.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 关闭软键盘
    private void hideSoftInput(IBinder token) {
        // A null token, for example from a detached view, skips the call so no keyboard hide is
        // requested.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
