/*
 * Lets a user whose personal identity certification was rejected edit and resubmit it. On creation
 * it reads the stored user id and token and fetches the existing certification record. It fills in
 * the name and downloads the three stored photos (ID front, back and hand-held) on background
 * threads, which pass decoded bitmaps to a main-thread handler that shows each one and saves it as
 * a local JPEG. Choosing a new picture in the image picker replaces that slot's path, and a remove
 * icon clears it. The three path fields decide what is uploaded: submit checks the name and all
 * three paths, posts them as a multipart form, and on success returns to the account screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthenticationPersonalFailedActivity extends AutoLayoutActivity {
    /**
     * Message codes that getPic sends and the handler reads: ERROR for any failed download,
     * SUCCESS for a decoded bitmap.
     */
    private final static int ERROR = 1;
    private final static int SUCCESS = 2;
    /**
     * Content type given to each of the three uploaded image parts.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they are
     * separate from the handler's slot numbers 1 to 3.
     */
    private static final int RESULT_FRONT_IMAGE = 0;
    private static final int RESULT_BACK_IMAGE = 1;
    private static final int RESULT_HAND_IMAGE = 2;
    private ImageView iv_back;
    private EditText et_name;
    private ImageView iv_IDCard_front;
    private ImageView iv_IDCard_back;
    private ImageView iv_IDCard_hand;

    /**
     * Remove icons, shown only while their slot holds an image.
     */
    private ImageView iv_remove_front;
    private ImageView iv_remove_back;
    private ImageView iv_remove_hand;
    private Button btn_issue;

    //一个用于存取登录用户信息的配置文件
    private SharedPreferences mSharedPreferences;
    /**
     * Bitmaps from the server download; the remove icons set them back to null.
     */
    private Bitmap frontBitmap, backBitmap, handBitmap;
    /**
     * Absolute path of the app's internal files directory, used to build the path of each saved
     * download.
     */
    private String filesDirPath;
    /**
     * Local file path that will be uploaded for each slot; null or empty means the photo is
     * missing, which blocks submission.
     */
    private String frontImageUri;
    private String backImageUri;
    private String handImageUri;
    /**
     * Last parsed certification record, written on the network callback thread and then read
     * inside the runnable posted to the UI thread.
     */
    private CertificationModel certificationModel;
    private ImagePicker imagePicker;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed download in any slot shows the same toast and leaves every slot
                // unchanged.
                case ERROR:
                    Toast.makeText(getApplicationContext(), "加载原始数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // arg1 is the slot number passed to getPic by initData: 1 is front, 2 is back
                    // and 3 is hand-held.
                    switch (msg.arg1) {
                        case 1:
                            frontBitmap = (Bitmap) msg.obj;
                            iv_IDCard_front.setImageBitmap(frontBitmap);
                            iv_remove_front.setVisibility(View.VISIBLE);

                            // The downloaded bitmap is saved again as a quality-100 JPEG because
                            // upload works from file paths, not bitmaps; the stored path joins
                            // filesDirPath with the same name given to saveImage.
                            String tempFileName = ImageUtils.getTempFileName();
                            String imageName = tempFileName + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), imageName, frontBitmap, 100);
                                frontImageUri = filesDirPath + '/' + imageName;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Same steps as the front slot, for the back of the card.
                        case 2:
                            backBitmap = (Bitmap) msg.obj;
                            iv_IDCard_back.setImageBitmap(backBitmap);
                            iv_remove_back.setVisibility(View.VISIBLE);

                            String backTempFileName = ImageUtils.getTempFileName();
                            String backImageName = backTempFileName + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), backImageName, backBitmap, 100);
                                backImageUri = filesDirPath + '/' + backImageName;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Same steps again, for the hand-held photo.
                        case 3:
                            handBitmap = (Bitmap) msg.obj;
                            iv_IDCard_hand.setImageBitmap(handBitmap);
                            iv_remove_hand.setVisibility(View.VISIBLE);

                            String handTempFileName = ImageUtils.getTempFileName();
                            String handImageName = handTempFileName + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), handImageName, handBitmap, 100);
                                handImageUri = filesDirPath + '/' + handImageName;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_personal_failed);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // Must be set before initData starts, because the download handling builds saved paths
        // from it.
        filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
        mSharedPreferences = getSharedPreferences("loginUser", MODE_PRIVATE);

        // initView must run before setListener, since the listeners attach to the views it finds;
        // initData runs last because its callbacks write into those views.
        initImagePicker();
        initView();
        setListener();
        initData();
    }

    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay in effect for later picker use
        // in the process until something changes them.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);    //单选
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        // Single selection with a limit of one means a returned list holds one item, which
        // onActivityResult reads with get(0).
        imagePicker.setSelectLimit(1);                        //选中数量限制
        imagePicker.setFocusWidth(400);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(400);                          //保存文件的宽度。单位像素
        imagePicker.setOutPutY(400);                          //保存文件的高度。单位像素
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code chooses the slot; any result other than RESULT_CODE_ITEMS, such as
        // backing out of the picker, leaves the slot unchanged.
        switch (requestCode) {
            case RESULT_FRONT_IMAGE:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {  //添加图片返回
                    if (data != null) {
                        //直接从data中获取
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        // The picked file's own path is kept and uploaded directly; Glide only
                        // displays it.
                        String picturePath = images.get(0).path;
                        Glide.with(this).load(picturePath).into(iv_IDCard_front);

                        // This replaces any path set from a downloaded image, so the new choice is
                        // what gets uploaded.
                        frontImageUri = picturePath;
                        if (picturePath != null) {
                            iv_remove_front.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case RESULT_BACK_IMAGE:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        String picturePath = images.get(0).path;
                        Glide.with(this).load(picturePath).into(iv_IDCard_back);
                        backImageUri = picturePath;
                        if (backImageUri != null) {
                            iv_remove_back.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case RESULT_HAND_IMAGE:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        String picturePath = images.get(0).path;
                        Glide.with(this).load(picturePath).into(iv_IDCard_hand);
                        handImageUri = picturePath;
                        if (handImageUri != null) {
                            iv_remove_hand.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each card image opens the picker grid with its own request code, so the result is routed
        // back to the same slot.
        iv_IDCard_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationPersonalFailedActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_FRONT_IMAGE);
            }
        });
        iv_IDCard_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationPersonalFailedActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_BACK_IMAGE);
            }
        });
        iv_IDCard_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticationPersonalFailedActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_HAND_IMAGE);
            }
        });
        // Clearing the view, the bitmap and the path together makes validation require a new front
        // image before submitting.
        iv_remove_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_IDCard_front.setImageBitmap(null);
                frontBitmap = null;
                frontImageUri = null;
                iv_remove_front.setVisibility(View.GONE);
            }
        });
        iv_remove_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_IDCard_back.setImageBitmap(null);
                backBitmap = null;
                backImageUri = null;
                iv_remove_back.setVisibility(View.GONE);
            }
        });
        iv_remove_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_IDCard_hand.setImageBitmap(null);
                handBitmap = null;
                handImageUri = null;
                iv_remove_hand.setVisibility(View.GONE);
            }
        });
        // Submission runs only through sendMultipart, which validates first.
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMultipart();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        iv_IDCard_front = (ImageView) findViewById(R.id.iv_IDCard_front);
        iv_IDCard_back = (ImageView) findViewById(R.id.iv_IDCard_back);
        iv_IDCard_hand = (ImageView) findViewById(R.id.iv_IDCard_hand);

        iv_remove_front = (ImageView) findViewById(R.id.iv_remove_front);
        iv_remove_back = (ImageView) findViewById(R.id.iv_remove_back);
        iv_remove_hand = (ImageView) findViewById(R.id.iv_remove_hand);
        btn_issue = (Button) findViewById(R.id.btn_issue);
    }

    /**
     * Sends nothing unless validation passes; the button is then disabled and greyed so it cannot
     * be pressed twice, until a failure callback turns it back on or the activity finishes.
     */
    private void sendMultipart() {
        if (anythingIsValid()) {
            btn_issue.setClickable(false);
            btn_issue.setBackgroundResource(R.drawable.btn_background_cir_grey);
            // Missing preferences give empty strings, which leave an empty user segment in the URL
            // and a bearer header with no token.
            String token = mSharedPreferences.getString("token", "");
            String userId = mSharedPreferences.getString("userId", "");
            OkHttpClient mOkHttpClient = new OkHttpClient();
            Request request;

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Each part uses a fixed field name and a file name prefixed with the user id; for
            // example, user 42 gives "42IDCardFront.jpg".
            if (frontImageUri != null && !"".equals(frontImageUri)) {
                //构建要上传的文件
                File frontImage = new File(frontImageUri);
                builder.addFormDataPart(
                        "front_view",//参数名称
                        userId+"IDCardFront.jpg",//文件名称
                        RequestBody.create(MEDIA_TYPE_PNG, frontImage)//文件类型及内容
                );
            }

            if (backImageUri != null && !"".equals(backImageUri)) {
                File backImage = new File(backImageUri);
                builder.addFormDataPart(
                        "back_view",
                        userId+"IDCardBack.jpg",
                        RequestBody.create(MEDIA_TYPE_PNG, backImage)
                );
            }

            if (handImageUri != null && !"".equals(handImageUri)) {
                File handImage = new File(handImageUri);
                builder.addFormDataPart(
                        "hand_view",
                        userId+"IDCardHand.jpg",
                        RequestBody.create(MEDIA_TYPE_PNG, handImage)
                );
            }

            //根据Builder创建请求体
            MultipartBody requestBody = builder.build();

            // The name is URL-encoded as UTF-8 for the query string; for example, "Ann Lee"
            // becomes "Ann+Lee".
            String name = null;
            try {
                name = URLEncoder.encode(et_name.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The user id goes in the path, the encoded real_name in the query, and the three
            // images in the multipart body.
            request = new Request.Builder()
                    .header("Authorization", "Bearer " + token)
                    .url(String.format("https://app.example/api/user/certification/%s/update?real_name=%s", userId, name))
                    .post(requestBody)
                    .build();

            //发送请求获取响应
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                // On a network failure the button is restored so the user can try again.
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                            btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                            btn_issue.setClickable(true);
                        }
                    });
                }

                // OkHttp runs this on a background thread, so toasts, button changes and
                // navigation are posted with runOnUiThread.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only the status code is used and the body is never read, so the response can
                    // be closed before the code is compared with Constants.NET_SUCCESS.
                    response.close();
                    if (response.code() == Constants.NET_SUCCESS) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "上传认证信息成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), MyAccountActivity.class);
                                // CLEAR_TOP brings an existing account screen to the front and
                                // removes the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                                btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                                btn_issue.setClickable(true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches the stored certification with a GET request; a failure is ignored and leaves the
     * form empty for manual entry.
     */
    private void initData() {
        String userId = mSharedPreferences.getString("userId", "");
        String token = mSharedPreferences.getString("token", "");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://app.example/api/user/certification/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // The JSON body is parsed into CertificationModel; only retCode 0 fills the
                    // form, and any other code leaves it blank.
                    certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    if (certificationModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et_name.setText(certificationModel.getCertification().getRealName());
                                // Each stored photo path is added to the server host to make a
                                // download URL, and the slot numbers 1, 2 and 3 match the
                                // handler's cases.
                                getPic(1, "http://app.example" + certificationModel.getCertification().getFrontView());
                                getPic(2, "http://app.example" + certificationModel.getCertification().getBackView());
                                getPic(3, "http://app.example" + certificationModel.getCertification().getHandView());
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads one image on a new thread because execute() blocks. It posts SUCCESS with the slot
     * in arg1 and the bitmap in obj, or posts ERROR.
     */
    public void getPic(final int type, final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    Response response = client.newCall(request).execute();
                    Bitmap bitmap = null;
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            InputStream in = body.byteStream();
                            // decodeStream returns null when the body is not an image, which is
                            // then handled the same way as an HTTP error.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } finally {
                        response.close();
                    }

                    // Message.obtain takes a message from the shared pool instead of creating a
                    // new one.
                    Message msg = Message.obtain();
                    if (bitmap == null) {
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg.what = SUCCESS;
                    msg.arg1 = type;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    handler.sendMessage(msg);
                }
            }
        };
        // The priority is MAX_PRIORITY (10) minus the slot, giving front 9, back 8 and hand 7; a
        // slot above 9 would fall below MIN_PRIORITY, and setPriority would throw
        // IllegalArgumentException.
        thread.setPriority(Thread.MAX_PRIORITY - type);
        thread.start();
    }

    /**
     * Checks the name, then front, back and hand-held in that order, and toasts only the first
     * problem found; it returns true only when every check passes.
     */
    private boolean anythingIsValid() {
        boolean valid = false;
        // length() counts the characters in the field, so a one-character name like "A" fails and
        // two characters pass.
        if (et_name.getText().toString() == null || et_name.length() < 2) {
            Toast.makeText(this, "名称不能小于2个字符", Toast.LENGTH_SHORT).show();
        } else if (frontImageUri == null || "".equals(frontImageUri)) {
            Toast.makeText(this, "请添加身份证正面照片", Toast.LENGTH_SHORT).show();
        } else if (backImageUri == null || "".equals(backImageUri)) {
            Toast.makeText(this, "请添加身份证反面照片", Toast.LENGTH_SHORT).show();
        } else if (handImageUri == null || "".equals(handImageUri)) {
            Toast.makeText(this, "请添加手持身份证照片", Toast.LENGTH_SHORT).show();
        } else
            valid = true;
        return valid;
    }
}
