/*
 * Lets a user resubmit a company certification after a failed review. On start it fetches the
 * stored certification record, fills the name field, and downloads the two images uploaded
 * earlier, saving each as a local file so it can be sent again unchanged. The user can replace
 * either image through the image picker or clear it with its remove button, and each path ends by
 * setting or clearing frontImageUri or backImageUri, the paths the upload reads its files from.
 * The issue button checks the name and both paths, then posts both files as a multipart form with
 * the name in the query string. OkHttp callbacks and the download threads run off the main thread
 * and reach the views through runOnUiThread or the handler.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthenticationCompanyFailedActivity extends AutoLayoutActivity {

    /**
     * Message codes for the handler: ERROR shows a load-failure toast, and SUCCESS carries a
     * downloaded bitmap whose arg1 picks the front slot (1) or the back slot (2).
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;

    /**
     * The handler joins this directory path with the saved image name to form frontImageUri or
     * backImageUri for a downloaded image.
     */
    private String filesDirPath;
    private SharedPreferences mSharedPreferences;
    /**
     * Downloaded server images shown in the two views; each remove button sets its bitmap back to
     * null.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    /**
     * Content type given to both file parts of the upload form.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private ImageView iv_back;
    private EditText et_name;
    private ImageView iv_front_view;
    private ImageView iv_back_view;
    private ImageView iv_remove_front;
    private ImageView iv_remove_back;
    private Button btn_issue;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * slot a picked image fills.
     */
    private static final int RESULT_FRONT_IMAGE = 0;
    private static final int RESULT_BACK_IMAGE = 1;

    /**
     * Local file paths of the current front and back images, null when a slot is empty. They are
     * set by a picker result or by the handler after a download is saved, cleared by the remove
     * buttons, and read by anythingIsValid and sendMultipart.
     */
    private String frontImageUri;
    private String backImageUri;

    /**
     * Written on the OkHttp callback thread and read in the runnable posted to the UI thread, so
     * the runnable sees the parsed record.
     */
    private CertificationModel certificationModel;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_company_failed);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
        mSharedPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        // initView must run before setListener and initData, because both use the view fields and
        // the response callback writes into et_name.
        initImagePicker();
        initView();
        setListener();
        initData();
    }

    /**
     * Sets the picker to a single image, with a camera option and no cropping, before either image
     * view can launch ImageGridActivity.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);                        //显示拍照按钮
        imagePicker.setCrop(false);                              //不裁剪
        imagePicker.setSaveRectangle(true);                     //是否按矩形区域保存
        // Single mode with a limit of 1 means a result holds one item, which is why
        // onActivityResult reads only index 0.
        imagePicker.setSelectLimit(1);
        imagePicker.setFocusWidth(400);
        imagePicker.setFocusHeight(400);
        imagePicker.setOutPutX(400);
        imagePicker.setOutPutY(400);
    }

    private ImagePicker imagePicker;

    /**
     * Only results that come back with ImagePicker.RESULT_CODE_ITEMS and non-null data are used; a
     * cancelled pick leaves the current image and path unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_FRONT_IMAGE:
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    // Glide shows the picked file from its path, and the same path is kept as the
                    // file to upload for this slot.
                    String picturePath =images.get(0).path;
                    Glide.with(AuthenticationCompanyFailedActivity.this).load(picturePath).into(iv_front_view);
                    frontImageUri = picturePath;
                    // The remove button appears only once a path is held, so it is hidden while
                    // the slot has nothing to clear.
                    if (frontImageUri != null) {
                        iv_remove_front.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case RESULT_BACK_IMAGE:
                // Same flow as the front slot, but it fills the back view and backImageUri.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String picturePath =images.get(0).path;
                    Glide.with(AuthenticationCompanyFailedActivity.this).load(picturePath).into(iv_back_view);
                    backImageUri = picturePath;
                    if (backImageUri != null) {
                        iv_remove_back.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Loads the existing certification with the stored user id and bearer token; missing
     * preference values become empty strings. A network failure sends ERROR to the handler. An
     * HTTP success with retCode 0 fills the name and starts both image downloads. Any other status
     * or retCode leaves the form empty with no message.
     */
    private void initData() {
        String userId = mSharedPreferences.getString("userId", "");
        String token = mSharedPreferences.getString("token", "");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://api.example/api/user/certification/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // The body string is read once here; the body is closed after the status
                    // branch.
                    certificationModel = gson.fromJson(response.body().string(),CertificationModel.class);
                    if(certificationModel.getRetCode()==0){
                        AuthenticationCompanyFailedActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                et_name.setText(certificationModel.getCertification().getRealName());
                                // The record holds image paths that are appended to the host to
                                // make full URLs. The numbers 1 and 2 become arg1 in the handler
                                // and choose the front or back slot.
                                getPic(1,  "http://api.example"+certificationModel.getCertification().getFrontView());
                                getPic(2,  "http://api.example"+certificationModel.getCertification().getBackView());

                            }
                        });
                    }
                }
                // Releases the response body whether or not the status matched.
                response.body().close();
            }
        });

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        iv_front_view = (ImageView) findViewById(R.id.iv_front_view);
        iv_back_view = (ImageView) findViewById(R.id.iv_back_view);
        iv_remove_front = (ImageView) findViewById(R.id.iv_remove_front);
        iv_remove_back = (ImageView) findViewById(R.id.iv_remove_back);
        btn_issue = (Button) findViewById(R.id.btn_issue);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        iv_front_view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(AuthenticationCompanyFailedActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_FRONT_IMAGE);
            }
        });
        iv_back_view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(AuthenticationCompanyFailedActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, RESULT_BACK_IMAGE);
            }
        });
        // Clearing both the bitmap and the path makes anythingIsValid reject submission until a
        // new front image is picked.
        iv_remove_front.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                iv_front_view.setImageBitmap(null);
                frontBitmap = null;
                frontImageUri = null;
                iv_remove_front.setVisibility(View.GONE);
            }
        });
        iv_remove_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same reset for the back slot.
                iv_back_view.setImageBitmap(null);
                backBitmap = null;
                backImageUri = null;
                iv_remove_back.setVisibility(View.GONE);
            }
        });
        // Each tap runs validation first; sendMultipart disables the button while an upload is in
        // flight.
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                sendMultipart();
            }
        });
    }

    /**
     * The button is disabled and greyed before the request, so repeated taps cannot start a second
     * upload. It is enabled again on a network failure or a non-success status, and stays disabled
     * after success because the screen moves to the account page.
     */
    private void sendMultipart() {
        if(anythingIsValid()) {
            btn_issue.setClickable(false);
            btn_issue.setBackgroundResource(R.drawable.btn_background_cir_grey);
            String token = mSharedPreferences.getString("token", "");
            String userId = mSharedPreferences.getString("userId", "");
            OkHttpClient mOkHttpClient = new OkHttpClient();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // anythingIsValid has already ensured both paths are non-null and non-empty. The part
            // filenames start with the user id, so user id 42 gives "42IDCardFront.jpg" and
            // "42IDCardBack.jpg".
            File frontImage = new File(frontImageUri);
            builder.addFormDataPart("front_view", userId + "IDCardFront.jpg",
                    RequestBody.create(MEDIA_TYPE_PNG, frontImage));
            File backImage = new File(backImageUri);
            builder.addFormDataPart("back_view", userId + "IDCardBack.jpg",
                    RequestBody.create(MEDIA_TYPE_PNG, backImage));
            RequestBody requestBody = builder.build();
            // The name travels in the query string, so it is URL-encoded as UTF-8; for example, a
            // space becomes "+". If encoding throws, name stays null and String.format writes
            // "null" into the URL.
            String name = null;
            try {
                name = URLEncoder.encode(et_name.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + token)
                    .url(String.format("https://api.example/api/user/certification/%s/update?real_name=%s", userId, name))
                    .post(requestBody)
                    .build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    AuthenticationCompanyFailedActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(AuthenticationCompanyFailedActivity.this, "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                            btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                            btn_issue.setClickable(true);
                        }
                    });
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed first because only the status code is used.
                    response.body().close();
                    if (response.code() == Constants.NET_SUCCESS) {
                        AuthenticationCompanyFailedActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(AuthenticationCompanyFailedActivity.this, "上传认证信息成功", Toast.LENGTH_SHORT).show();
                                // With FLAG_ACTIVITY_CLEAR_TOP, if MyAccountActivity is already in
                                // the task, the activities above it, including this one, are
                                // finished.
                                Intent intent = new Intent(AuthenticationCompanyFailedActivity.this, MyAccountActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AuthenticationCompanyFailedActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        AuthenticationCompanyFailedActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(AuthenticationCompanyFailedActivity.this, "上传数据失败请重试", Toast.LENGTH_SHORT).show();
                                btn_issue.setBackgroundResource(R.drawable.btn_background_cir);
                                btn_issue.setClickable(true);
                            }
                        });
                    }
                }
            });
        }

    }

    // Returns true when the name and both images are present; otherwise shows a hint.
    private boolean anythingIsValid() {
        // The checks run in the order name, front image, back image. The first one that fails
        // shows its own hint and returns false, so the user sees one hint at a time.
        // et_name.length() counts the characters in the field, so a one-character name fails.
        boolean isValid = false;
        if(et_name.getText().toString() == null || et_name.length() < 2) {
            Toast.makeText(this, "名称不能小于2个字符", Toast.LENGTH_SHORT).show();
            return isValid;
        } else if(frontImageUri == null || "".equals(frontImageUri)) {
            Toast.makeText(this, "请添加营业执照", Toast.LENGTH_SHORT).show();
            return isValid;
        } else if(backImageUri == null || "".equals(backImageUri)) {
            Toast.makeText(this, "请添加组织机构代码证", Toast.LENGTH_SHORT).show();
            return isValid;
        } else {
            isValid = true;
            return isValid;
        }
    }

    /**
     * The Handler is created during field initialisation on the main thread with no Looper
     * argument, so handleMessage runs on the main thread and can update views posted from getPic's
     * worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // Sent once for each failed load, so if the record request fails the user sees
                    // one toast, and if both image downloads fail the user sees two.
                    Toast.makeText(getApplicationContext(), "加载原始数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // A downloaded bitmap is shown, its remove button is revealed, and the bitmap is
                // saved through ImageUtils.saveImage under a temporary .jpg name. This lets the
                // server image be uploaded again as a file without the user picking it.
                case SUCCESS:
                    switch (msg.arg1) {
                        case 1:
                            frontBitmap = (Bitmap) msg.obj;
                            iv_front_view.setImageBitmap(frontBitmap);
                            iv_remove_front.setVisibility(View.VISIBLE);
                            String tempFileName1 = ImageUtils.getTempFileName();
                            String imageName1 = tempFileName1 + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), imageName1, frontBitmap, 100);
                                // The path is set only if saving succeeds; on IOException the
                                // image is shown but the slot's path keeps its earlier value.
                                frontImageUri = filesDirPath + "/" + imageName1;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            backBitmap = (Bitmap) msg.obj;
                            iv_back_view.setImageBitmap(backBitmap);
                            iv_remove_back.setVisibility(View.VISIBLE);
                            String tempFileName2 = ImageUtils.getTempFileName();
                            String imageName2 = tempFileName2 + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), imageName2, backBitmap, 100);
                                backImageUri = filesDirPath + "/" + imageName2;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;

            }
        }
    };

    /**
     * Downloads one image on a new thread with a blocking call and posts the result to the
     * handler, passing imageType through as arg1 to choose the slot. A non-200 status or an
     * undecodable stream leaves the bitmap null, which is turned into an IOException so every
     * failure ends in a single ERROR message.
     */
    public void getPic(final int imageType, final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    Bitmap bitmap = null;
                    try {
                        if (response.code() == Constants.NET_SUCCESS) {
                            InputStream in = body.byteStream();
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } finally {
                        // The finally block closes the body even when decoding throws.
                        body.close();
                    }
                    if (bitmap == null) {
                        throw new IOException("Image could not be loaded");
                    }
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.arg1 = imageType;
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
        // Thread priority is MAX_PRIORITY minus the type: 10 - 1 = 9 for the front image and 10 -
        // 2 = 8 for the back image.
        thread.setPriority(Thread.MAX_PRIORITY - imageType);
        thread.start();
    }


}
