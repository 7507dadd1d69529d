/*
 * Lets the user edit one of their posted demands and send the changes to the server as a multipart
 * form. onCreate reads the demand passed in the launching intent, fills the form in initViewData,
 * and wires the listeners. Mode, category, city, end time and gallery images come back through
 * onActivityResult and update both the fields and the views. The picked images are saved as files,
 * and their paths in mImgUrls are kept index-aligned with the bitmaps list, which the grid and the
 * delete callback rely on. Submit runs prepareData, which checks the fields and then calls
 * sendMultipart.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.GridAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.TypeUtil;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The fields hold the current form state. prepareData refreshes the text inputs from the views,
 * but mode, category, city, status and end time change only through listeners and
 * onActivityResult.
 */
public class EditMyDemandActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private RelativeLayout rl_mode, rl_classify, rl_city, rl_endTime;
    private EditText et_name, et_description, et_price;
    private SharedPreferences mSharedPreferences;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Local file paths of the images, in display order. Index i must match bitmaps index i,
     * because deletePicAndRefresh removes the same position from both lists.
     */
    private List<String> mImgUrls = new ArrayList<>();
    private YYUtils.DeletePicCallBack callBack;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Only one of
     * them, RESULT_LOAD_IMAGE, is started in this class.
     */
    private static final int RESULT_LOAD_MODE = 0;
    private static final int RESULT_LOAD_CLASSIFY = 1;
    private static final int RESULT_LOAD_CITY = 2;
    private static final int RESULT_LOAD_ENDTIME = 3;
    private static final int RESULT_LOAD_IMAGE = 4;
    /**
     * Message.what values that getPic's worker threads post to the handler.
     */
    private static final int SUCCESS = 2;
    private static final int ERROR = 1;
    private TextView tv_mode, tv_classify, tv_city, tv_endTime, tv_count, tv_sold;
    private OkHttpClient mOkHttpClient;
    private ImageView iv_sold;
    private String type, units, addTime;
    private int tradeID;
    private String cityName;
    private Button btn_submit;
    private Spinner spinner_util;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * When loaded through initBitmaps and the handler, it gets one slot per image path, filled as
     * each download arrives.
     */
    private String[] imagePaths;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private Bitmap[] bitmapArr;
    /**
     * Sent as the "status" form field. The iv_sold click flips it between "valid" and "invalid".
     */
    private String status = "valid";
    private String description, price, name, endTime, filesDirPath;
    private String startTime;
    /**
     * True when the end-time screen returned a literal date rather than one of the preset
     * durations. It decides how prepareData builds endTime.
     */
    private Boolean dataIsSelected = false;
    /**
     * The handler is created on the main thread with the default constructor, so download results
     * posted from worker threads are handled on the UI thread, where the adapter can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(EditMyDemandActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                    break;
                // A download fills its own slot, given by arg1. Files are written only once every
                // slot is non-null, so the images keep their download order whatever order the
                // threads finish in.
                case SUCCESS:
                    bitmapArr[msg.arg1] = (Bitmap) msg.obj;
                    if (notContentNull(bitmapArr)) {
                        // Each bitmap is saved as a JPEG at quality 100 in the app files
                        // directory, and its path is recorded in mImgUrls. If a save fails, that
                        // bitmap is skipped in both lists, which keeps them aligned.
                        for (int i = 0; i < bitmapArr.length; i++) {
                            //add urls
                            String tempFileName = ImageUtils.getTempFileName();
                            String lastname = tempFileName + ".jpg";
                            try {
                                ImageUtils.saveImage(getApplicationContext(), lastname, bitmapArr[i], 100);
                                bitmaps.add(bitmapArr[i]);
                                mImgUrls.add(filesDirPath + "/" + lastname);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        gridAdapter.updateData(mImgUrls);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Server id of the demand being edited. It is inserted into the update URL in sendMultipart.
     */
    private String demandId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_demand);

        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // Saved images go to this directory, so every path stored in mImgUrls starts with it.
        filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
        // The same "loginUser" preferences supply the token and userId when the form is sent.
        mSharedPreferences = getSharedPreferences("loginUser", MODE_PRIVATE);

        // The launching intent must carry a serializable "demandInfo" extra. initViewData reads it
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        MyDemandNewModel.ListDemandBean demandInfo = (MyDemandNewModel.ListDemandBean) bundle.getSerializable("demandInfo");
        initView();
        // initView must run first, because initViewData writes into the views that initView looks
        // up.
        initViewData(demandInfo);
        setListener();
    }

    /**
     * Copies the demand into the fields and shows it in the form. endTime is set from the stored
     * end date here, so if the user never opens the end-time screen, prepareData sends this
     * original value unchanged.
     */
    private void initViewData(MyDemandNewModel.ListDemandBean demandInfo) {
        demandId = demandInfo.getDemandId();
        name = demandInfo.getName();
        type = demandInfo.getType();
        tradeID = demandInfo.getTradeId();
        cityName = demandInfo.getCityName();
        description = demandInfo.getDescription();
        price = demandInfo.getPrice() + "";
        units = demandInfo.getUnits();
        endTime = DateHelper.getFinishDateFromLong(demandInfo.getEndTime());

        et_name.setText(name);
        tv_count.setText(description.length() + "/200");
        // Types other than "online" and "offline" leave the mode label as it was.
        if ("online".equals(type)) {
            tv_mode.setText("线上服务");
        } else if ("offline".equals(type)) {
            tv_mode.setText("线下见面");
        }
        new TypeUtil().initTypeName(this, tradeID, tv_classify);
        tv_city.setText(cityName);
        et_description.setText(description);
        et_price.setText(price);
        // Selects the spinner entry by finding units in the R.array.units string array.
        spinner_util.setSelection(Arrays.asList(getResources().getStringArray(R.array.units)).indexOf(units));
        tv_endTime.setText(endTime);
    }

    /**
     * Starts one download per image path, prefixing each relative path with the image host.
     * bitmapArr is sized first so that the handler can fill the slots by index.
     */
    private void initBitmaps(String[] imagePaths) {
        bitmapArr = new Bitmap[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            getPic(i, "http://huobao.example" + imagePaths[i]);
        }
    }

    /**
     * Returns true only when no slot is null. An empty array counts as complete.
     */
    private boolean notContentNull(Bitmap[] bitmapArr) {
        for (int i = 0; i < bitmapArr.length; i++) {
            if (bitmapArr[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads one image on a new thread and posts it to the handler tagged with index i. On an
     * IOException it posts ERROR instead, which shows a timeout toast and leaves slot i empty, so
     * the save step for that batch never runs.
     */
    public void getPic(final int i, final String url) {
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(url).build();
                    ResponseBody body = okHttpClient.newCall(request).execute().body();
                    //创建一个Bitmap
                    InputStream in = body.byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    //将msg发给handler
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.arg1 = i;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // 错误
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    handler.sendMessage(msg);
                }
            }
        };
        // Earlier indices get a higher thread priority: index 0 runs at MAX_PRIORITY, index 1 one
        // step lower, and so on.
        th.setPriority(Thread.MAX_PRIORITY - i);
        th.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, so a cancelled pick keeps the previous value.
        switch (requestCode) {
            case RESULT_LOAD_MODE: {
                if (resultCode == RESULT_OK) {
                    type = data.getStringExtra("type");
                    if ("online".equals(type)) {
                        tv_mode.setText("线上服务");
                    } else if ("offline".equals(type)) {
                        tv_mode.setText("线下见面");
                    }
                }
                break;
            }
            case RESULT_LOAD_CLASSIFY: {
                if (resultCode == RESULT_OK) {
                    // A missing "classify" extra yields 0, which prepareData rejects as "no
                    // category".
                    tradeID = data.getIntExtra("classify", 0);
                    new TypeUtil().initTypeName(this, tradeID, tv_classify);
                }
                break;
            }
            case RESULT_LOAD_CITY: {
                if (resultCode == RESULT_OK) {
                    cityName = data.getStringExtra("city");
                    tv_city.setText(cityName);
                }
                break;
            }
            case RESULT_LOAD_ENDTIME: {
                if (resultCode == RESULT_OK) {
                    // Presets are millisecond strings that prepareData adds to the current time.
                    // Any other non-empty value is treated as a date string, and " 00:00:00" is
                    // appended to it later. For example, "1个月" keeps addTime "2592000000", so the
                    // end time becomes now plus that amount.
                    addTime = data.getStringExtra("addTime");
                    if (addTime != null && !"".equals(addTime)) {
                        // durations in milliseconds
                        if ("2592000000".equals(addTime)) {
                            tv_endTime.setText("1个月");
                            dataIsSelected = false;
                        } else if ("5184000000".equals(addTime)) {
                            tv_endTime.setText("2个月");
                            dataIsSelected = false;
                        } else if ("7776000000".equals(addTime)) {
                            tv_endTime.setText("3个月");
                            dataIsSelected = false;
                        } else if ("15768000000".equals(addTime)) {
                            tv_endTime.setText("半年");
                            dataIsSelected = false;
                        } else if ("31536000000".equals(addTime)) {
                            tv_endTime.setText("一年");
                            dataIsSelected = false;
                        } else {
                            tv_endTime.setText(addTime);
                            dataIsSelected = true;
                        }
                    }
                }
                break;
            }
            case RESULT_LOAD_IMAGE: {
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column, then decodes the file and scales it with zoomBitmap(…, 300, 400) before
                // saving.
                if (resultCode == RESULT_OK && null != data) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap zoomedBitmap = BitmapFactory.decodeFile(picturePath);
                    // 压缩图片大小
                    zoomedBitmap = ImageUtils.zoomBitmap(zoomedBitmap, 300, 400);
                    // The bitmap is added here, but its path is added to mImgUrls only after the
                    // save further down. The grid is refreshed with the list as it stands before
                    // that append.
                    bitmaps.add(zoomedBitmap);
                    gridAdapter.updateData(mImgUrls);
                    //add urls
                    String tempFileName = ImageUtils.getTempFileName();
                    String lastname = tempFileName + ".jpg";
                    try {
                        ImageUtils.saveImage(getApplicationContext(), lastname, zoomedBitmap, 100);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The path is recorded even when the save above threw, so the entry can point
                    // to a file that was never written.
                    mImgUrls.add(filesDirPath + "/" + lastname);
                }
                break;
            }
            default:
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
        // The gallery picker opens only for the position just past the last image. With two images
        // loaded, a click on position 2 opens it, and clicks on 0 or 1 do nothing here.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == bitmaps.size()) {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostCityActivity.class);
                startActivityForResult(intent, RESULT_LOAD_CITY);
            }
        });
        // Toggles the status field between "valid" and "invalid" and swaps the icon to match. The
        // value is only sent on submit.
        iv_sold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("invalid".equals(status)) {
                    status = "valid";
                    iv_sold.setImageResource(R.mipmap.put_open);
                } else {
                    status = "invalid";
                    iv_sold.setImageResource(R.mipmap.put_close);
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareData();
            }
        });
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against a 200 limit. The counter only displays the
                // length; it does not cut the text.
                tv_count.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Looks up the views and builds the grid adapter. The delete callback is created before the
     * adapter because the adapter receives it at construction.
     */
    private void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        callBack = new YYUtils.DeletePicCallBack() {
            @Override
            public void deletePicAndRefresh(int position) {
                bitmaps.remove(position);
                File file = new File(mImgUrls.get(position));
                file.delete();
                mImgUrls.remove(position);
                gridAdapter.updateData(mImgUrls);
            }
        };
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_description = (EditText) findViewById(R.id.et_description);
        spinner_util = (Spinner) findViewById(R.id.spinner_util);
        et_price = (EditText) findViewById(R.id.et_price);
        // YYUtils.setPricePoint is applied to the price field here, before any listeners are
        // attached.
        YYUtils.setPricePoint(et_price);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rl_mode = (RelativeLayout) findViewById(R.id.rl_mode);
        rl_classify = (RelativeLayout) findViewById(R.id.rl_classify);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_endTime = (RelativeLayout) findViewById(R.id.rl_endTime);
        gridView = (GridView) findViewById(R.id.gridView);
        tv_sold = (TextView) findViewById(R.id.tv_sold);
        iv_sold = (ImageView) findViewById(R.id.iv_sold);
        gridAdapter = new GridAdapter(getApplicationContext(), callBack);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Reads the current inputs and builds the start and end times. It then checks the fields in a
     * fixed order and shows a toast for the first empty one; only when all pass does it disable
     * the button and send.
     */
    private void prepareData() {
        name = et_name.getText().toString();
        description = et_description.getText().toString();
        price = et_price.getText().toString();
        units = spinner_util.getSelectedItem().toString();

        long currentTimeMillis = System.currentTimeMillis();
        startTime = DateHelper.getSDataFromLong(currentTimeMillis);
        // A literal date becomes "date 00:00:00". A preset duration is added to the current time.
        // If no end time was picked, endTime keeps the value from initViewData.
        if (dataIsSelected) {
            endTime = addTime + " 00:00:00";
        } else {
            if (addTime != null && !"".equals(addTime)) {
                currentTimeMillis += Long.parseLong(addTime);
                endTime = DateHelper.getSDataFromLong(currentTimeMillis);
            }
        }
        if (name == null || "".equals(name)) {
            Toast.makeText(this, "信息名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (description == null || "".equals(description)) {
            Toast.makeText(this, "信息描述不能为空", Toast.LENGTH_SHORT).show();
        } else if (tradeID == 0) {
            Toast.makeText(this, "信息类别不能为空", Toast.LENGTH_SHORT).show();
        } else if (price == null || "".equals(price)) {
            Toast.makeText(this, "价格不能为空", Toast.LENGTH_SHORT).show();
        } else if (units == null || "".equals(units)) {
            Toast.makeText(this, "单位不能为空", Toast.LENGTH_SHORT).show();
        } else if (startTime == null || "".equals(startTime)) {
            Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
        } else if (endTime == null || "".equals(endTime)) {
            Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
        } else if (cityName == null || "".equals(cityName)) {
            Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Disables the button and shows a "submitting" label to block repeat taps. Every path
            // through the network callback restores the button.
            btn_submit.setClickable(false);
            btn_submit.setBackgroundResource(R.drawable.btn_background_grayc);
            btn_submit.setText("提交中...");
            sendMultipart();
        }
    }


    /**
     * Builds a multipart form from the fields and attaches each file in mImgUrls as an "images"
     * part with an image/png type. It posts the form with a Bearer token from preferences to the
     * update URL for this user and demandId. The request runs asynchronously, and the results are
     * handed back to the UI thread with runOnUiThread.
     */
    private void sendMultipart()
    {
        String token = mSharedPreferences.getString("token", "");
        String userId = mSharedPreferences.getString("userId", "");
        mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder multiPartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multiPartBody.addFormDataPart("name", name);
        multiPartBody.addFormDataPart("description", description);
        multiPartBody.addFormDataPart("tradeID", tradeID + "");
        multiPartBody.addFormDataPart("price", price + "");
        multiPartBody.addFormDataPart("units", units);
        multiPartBody.addFormDataPart("startTime", startTime);
        multiPartBody.addFormDataPart("endTime", endTime);
        // The lng and lat fields are always sent as empty strings.
        multiPartBody.addFormDataPart("lng", "");
        multiPartBody.addFormDataPart("lat", "");
        multiPartBody.addFormDataPart("cityName", cityName);
        multiPartBody.addFormDataPart("status", status);
        multiPartBody.addFormDataPart("type", type);
        for (int i = 0; i < mImgUrls.size(); i++) {
            File file = new File(mImgUrls.get(i));
            multiPartBody.addFormDataPart("images", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        }
        MultipartBody requestBody = multiPartBody.build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://huobao.example/api/user/%s/update/demand/%s", userId, demandId))
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditMyDemandActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                        btn_submit.setClickable(true);
                        btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                        btn_submit.setText("提交");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the response is closed before the checks.
                int code = response.code();
                response.close();
                // On a success code the screen closes. Any other code just re-enables the button,
                // with no message.
                if (code == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditMyDemandActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            btn_submit.setClickable(true);
                            btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_submit.setText("提交");
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_submit.setClickable(true);
                            btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_submit.setText("提交");
                        }
                    });
                }
            }
        });
    }

    /**
     * On each ACTION_DOWN, the soft keyboard is hidden when the touch lands outside the focused
     * EditText. The event is still passed on to super, so normal touch handling goes ahead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in the window. For example, an
     * EditText at (100,200) that is 300×80 covers x 101–399 and y 201–279. A touch at (50,250)
     * returns true and hides the keyboard. Edge pixels count as outside because the comparisons
     * are strict.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * A null token, such as when no view has focus, skips the call. HIDE_NOT_ALWAYS is passed as
     * the flag.
     */
    private void hideSoftInput(IBinder token) {

        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
