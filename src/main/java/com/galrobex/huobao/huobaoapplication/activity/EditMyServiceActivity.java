/*
 * Edits an existing service listing: onCreate reads a serialized product from the intent extras
 * and fills the form. It also starts one download thread per stored image path, and the handler
 * gathers the decoded bitmaps by index, saving them as local files once every slot has arrived.
 * Results from picker screens update type, tradeID, cityName, addTime and the image lists in
 * onActivityResult. On submit, prepareData reads the form, works out start and end times and
 * checks the fields in a fixed order, then sendMultipart posts the fields and image files as a
 * multipart form. The bitmaps and mImgUrls lists are added to, removed from and cleared together,
 * so their indexes match.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.galrobex.huobao.huobaoapplication.utils.TypeUtil;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EditMyServiceActivity extends AutoLayoutActivity {

    /**
     * Values for msg.what on messages that getPic's download threads send to the handler.
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;

    private EditText et_name, et_description, et_price, et_estimateFinishTime;
    private Button btn_submit;
    private Spinner spinner_util;
    private TextView tv_mode, tv_classify, tv_city, tv_endTime;
    private TextView tv_count;
    private TextView tv_sold;
    private ImageView iv_back;
    private ImageView iv_sold;
    private RelativeLayout rl_mode, rl_classify, rl_city, rl_endTime;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RESULT_LOAD_MODE = 0;//  模式
    private static final int RESULT_LOAD_CLASSIFY = 1;//  分类
    private static final int RESULT_LOAD_CITY = 2;//  位置
    private static final int RESULT_LOAD_ENDTIME = 3;//  结束时间
    private static final int RESULT_LOAD_IMAGE = 4;// 加载图片

    private GridView gridView;
    private ImagePicker imagePicker;//图片选择器
    private Bitmap bitmap;
    private GridAdapter gridAdapter;
    /**
     * Parallel to mImgUrls. Its size decides which grid position counts as the add cell and how
     * many files sendMultipart uploads.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private String productId;
    private String name, description, type, cityName, price, units, startTime, endTime, estimateFinishTime;
    private int tradeID;
    private String addTime;
    /**
     * Local file paths: copies of downloaded images saved under filesDirPath, or paths returned by
     * the picker. This list is what the grid adapter is given and what gets uploaded.
     */
    private List<String> mImgUrls = new ArrayList<String>();
    /**
     * Relative image paths split from the product's imgUrl. Each one is appended to the host
     * prefix in initBitmaps.
     */
    private String[] imagePaths;
    /**
     * One slot per entry in imagePaths, filled by index as each download finishes.
     */
    private Bitmap[] bitmapArr;

    private String filesDirPath;// 图片保存目录

    /**
     * True when addTime holds a chosen date string rather than one of the fixed millisecond
     * offsets.
     */
    private Boolean dataIsSelected = false;
    /**
     * Either "valid" or "invalid". Toggled by iv_sold and sent as the status form field; it starts
     * as valid.
     */
    private String status = "valid";

    private SharedPreferences mSharedPreferences;

    // okhttp
    private OkHttpClient mOkHttpClient;
    /**
     * Content type used for every image part in the upload.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Passed to GridAdapter; the adapter calls it with a position to remove one image.
     */
    private YYUtils.DeletePicCallBack callBack;

    /**
     * The order matters: initView must create the views and gridAdapter before initViewData writes
     * to them and before setListener attaches handlers. The extras must carry a serialized product
     * under "productInfo", because initViewData dereferences it with no null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_service);

        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // The directory that saved image copies are written into. The delete callback also uses
        // this prefix to decide whether a file belongs to the app.
        filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
        // The "loginUser" preferences supply the token and userId that sendMultipart reads.
        mSharedPreferences = getSharedPreferences("loginUser", MODE_PRIVATE);

        initImagePicker();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        MyServiceNewModel.ListProductBean.ProductBean productInfo
                = (MyServiceNewModel.ListProductBean.ProductBean) bundle.getSerializable("productInfo");

        initView();

        // 填充页面内容
        initViewData(productInfo);

        setListener();
    }

    /**
     * 填充页面内容
     */
    private void initViewData(MyServiceNewModel.ListProductBean.ProductBean productInfo2) {

        // Copies the product into instance fields. prepareData later overwrites name, description,
        // price, units and estimateFinishTime from the form, while type, tradeID and cityName
        // change only through the picker results.
        productId = productInfo2.getProductId();

        name = productInfo2.getName();
        type = productInfo2.getType();
        tradeID = productInfo2.getTradeId();
        cityName = productInfo2.getCityName();
        description = productInfo2.getDescription();
        // The price and finish-time getters are joined with "" to turn them into the strings that
        // the EditTexts and form parts need.
        price = productInfo2.getPrice() + "";
        units = productInfo2.getUnits();
        estimateFinishTime = productInfo2.getEstimateFinishTime() + "";

        // If the user never picks an end time, addTime stays null, so prepareData leaves this
        // formatted value as the endTime that gets submitted.
        endTime = DateHelper.getFinishDateFromLong(productInfo2.getEndTime());

        //取出URLs
        imagePaths = productInfo2.getImgUrl().split(";");

        // Starts the counter at the current description length out of 200, in the same format the
        // TextWatcher uses.
        tv_count.setText(description.length() + "/200");
        //在子线程中获取图片
        initBitmaps(imagePaths);

        // 赋值
        et_name.setText(name);

        // 显示模式
        if ("online".equals(type)) {
            // Only "online" and "offline" are mapped to labels; any other type leaves tv_mode as
            // the layout set it.
            tv_mode.setText("线上服务");
        } else if ("offline".equals(type)) {
            tv_mode.setText("线下见面");
        }

        // 显示分类
        new TypeUtil().initTypeName(this, tradeID, tv_classify);

        tv_city.setText(cityName);
        et_description.setText(description);
        et_price.setText(price);
        // Finds the stored unit's position in the units string array. A unit that is not in the
        // array gives indexOf a result of -1.
        spinner_util.setSelection(Arrays.asList(getResources().getStringArray(R.array.units)).indexOf(units));
        et_estimateFinishTime.setText(estimateFinishTime);
        tv_endTime.setText(endTime);
    }

    /**
     * Sizes bitmapArr to the number of paths, so the handler can tell when every download has
     * arrived. It then starts one getPic thread per path, passing the index and the host prefix
     * joined with the relative path.
     */
    private void initBitmaps(String[] imagePaths2) {
        bitmapArr = new Bitmap[imagePaths2.length];
        //子线程开始获取图片
        for (int i = 0; i < imagePaths2.length; i++) {
            getPic(i, "http://service.example" + imagePaths2[i]);
        }
    }

    // 判断是否所有图片都已获取完
    private boolean notContentNull(Bitmap[] bitmaps) {
        // Returns false at the first empty slot and true otherwise. A zero-length array returns
        // true.
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread. That lets it change views and the shared lists that the
     * download threads must not touch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // Sent for any IOException in a download, so a single toast appears for each
                    // failed image.
                    Toast.makeText(EditMyServiceActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // arg1 carries the path index, so downloads that finish out of order still
                    // land in the right slot.
                    bitmapArr[msg.arg1] = (Bitmap) msg.obj;
                    // Nothing is added to the grid until every slot is filled. The images then go
                    // into bitmaps and mImgUrls together, in path order, after any images that are
                    // already there. An image whose file could not be saved is left out of both.
                    if (notContentNull(bitmapArr)) {
                        for (int i = 0; i < bitmapArr.length; i++) {
                            // Each saved copy gets a fresh name from getTempFileName plus ".jpg"
                            // and is written at quality 100. Only the zoomed 200 by 200 bitmap
                            // stays in memory.
                            String tempFileName = ImageUtils.getTempFileName();
                            String imageName = tempFileName + ".jpg";
                            // 保存图片
                            try {
                                ImageUtils.saveImage(getApplicationContext(), imageName, bitmapArr[i], 100);
                                bitmaps.add(ImageUtils.zoomBitmap(bitmapArr[i], 200, 200));
                                // 保存路径
                                mImgUrls.add(filesDirPath + "/" + imageName);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter receives the path list, not the bitmaps.
                        gridAdapter.updateData(mImgUrls);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    //传入URL
    public void getPic(final int i, final String url) {
        // Each call makes its own thread and OkHttpClient, runs the request synchronously, decodes
        // the stream, and posts SUCCESS with index i and the bitmap to the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    //下载图片
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    // execute blocks this worker thread until the response headers arrive or an
                    // IOException is thrown.
                    Response response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    InputStream is = body.byteStream();

                    //inputStream生成bit图
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Gives the decoder a scratch buffer of 100 * 1024 = 102400 bytes.
                    opts.inTempStorage = new byte[100 * 1024];
                    // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. A 1000 by 1000
                    // image takes about 2 MB instead of 4 MB.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is, null, opts);
                    } finally {
                        // Closing in finally releases the connection even when decoding throws.
                        body.close();
                    }

                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.what = SUCCESS;
                    msg.arg1 = i;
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
        // Earlier paths get higher priority. Thread.MAX_PRIORITY is 10, so index 0 runs at 10,
        // index 1 at 9, and so on.
        thread.setPriority(Thread.MAX_PRIORITY - i);
        thread.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * clearImagesCache runs before super.onDestroy and uses views, so the views must still be set
     * at this point.
     */
    @Override
    protected void onDestroy() {
        // 应该把跟此activity相关的所有图片缓存清除掉
        clearImagesCache();
        super.onDestroy();
    }

    /**
     * Each case checks the result code before reading data, so cancelling a picker changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_LOAD_MODE:
                // 如果是模式
                if (resultCode == Activity.RESULT_OK) {
                    type = data.getStringExtra("type");
                    if ("online".equals(type)) {
                        tv_mode.setText("线上服务");
                    } else if ("offline".equals(type)) {
                        tv_mode.setText("线下见面");
                    }
                }
                break;
            case RESULT_LOAD_CLASSIFY:
                // 分类
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives 0, which prepareData rejects as an empty category.
                    tradeID = data.getIntExtra("classify", 0);
                    new TypeUtil().initTypeName(this, tradeID, tv_classify);
                }
                break;
            case RESULT_LOAD_CITY:
                // 选择城市
                if (resultCode == Activity.RESULT_OK) {
                    cityName = data.getStringExtra("city");
                    tv_city.setText(cityName);
                }
                break;
            case RESULT_LOAD_ENDTIME:
                // 选择结束时间
                if (resultCode == Activity.RESULT_OK) {
                    // addTime is either a fixed offset in milliseconds or a date string. For
                    // example, 2592000000 is 30 days of 86400000 ms, shown as one month, and
                    // 31536000000 is 365 days, shown as one year.
                    addTime = data.getStringExtra("addTime");
                    if (addTime != null && !"".equals(addTime)) {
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
                            // Any other value is treated as a chosen date: it is shown as it is,
                            // and the flag makes prepareData append " 00:00:00" instead of adding
                            // it to the current time.
                            tv_endTime.setText(addTime);
                            dataIsSelected = true;
                        }
                    }
                }
                break;
            case RESULT_LOAD_IMAGE:
                //  图片
                if (requestCode == RESULT_LOAD_IMAGE && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        for (int i = 0; i < images.size(); i++) {
                            // Picked files are not copied. Their own paths go into mImgUrls and do
                            // not start with filesDirPath, so the delete callback leaves them on
                            // disk. The in-memory copy is zoomed to 350 by 350.
                            bitmaps.add(ImageUtils.zoomBitmap(BitmapFactory.decodeFile(images.get(i).path), 350, 350));
                            // 采取路径
                            mImgUrls.add(images.get(i).path);
                        }
                        gridAdapter.updateData(mImgUrls);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * ImagePicker.getInstance returns a shared instance, so these settings apply to every later
     * picker launch. The limit of 9 set here is narrowed again each time the add cell is tapped.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private void setListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //图片点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 如果点击的是添加图片一项
                if (position == bitmaps.size()) {
                    // Allows only as many new images as fit under 9 in total. With 3 images, the
                    // add cell is at position 3 and the limit becomes 6.
                    imagePicker.setSelectLimit(9 - position);    //选中数量限制
                    Intent intent = new Intent(EditMyServiceActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                }
            }
        });

        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PostCityActivity.class), RESULT_LOAD_CITY);
            }
        });

        // 开启关闭
        iv_sold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips status between "valid" and "invalid" and swaps the icon to match. The new
                // value is sent on the next submit.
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

        //文字数量
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the full text length on every change, shown out of 200.
                tv_count.setText(s.length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Finds every view, builds the delete callback, and attaches the adapter to the grid. It must
     * run before initViewData and setListener, because both use these fields.
     */
    private void initView() {

        tv_count = (TextView) findViewById(R.id.tv_count);

        // Removes the same index from both lists so they stay aligned. The file on disk is deleted
        // only for copies saved under filesDirPath.
        callBack = new YYUtils.DeletePicCallBack() {
            @Override
            public void deletePicAndRefresh(int position) {

                bitmaps.remove(position);
                // 刷新，并删除指定文件
                String path = mImgUrls.get(position);
                File file = new File(path);
                // 只删除本应用保存的临时文件
                if (path.startsWith(filesDirPath)) {
                    file.delete();
                }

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
        et_estimateFinishTime = (EditText) findViewById(R.id.et_estimateFinishTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        rl_mode = (RelativeLayout) findViewById(R.id.rl_mode);
        rl_classify = (RelativeLayout) findViewById(R.id.rl_classify);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_endTime = (RelativeLayout) findViewById(R.id.rl_endTime);

        gridView = (GridView) findViewById(R.id.gridView);

        tv_sold = (TextView) findViewById(R.id.tv_sold);
        iv_sold = (ImageView) findViewById(R.id.iv_sold);

        // The adapter gets the application context and the delete callback, and starts out with no
        // data until updateData is called.
        gridAdapter = new GridAdapter(getApplicationContext(),callBack);
        gridView.setAdapter(gridAdapter);

        // 限制金额输入格式
        YYUtils.setPricePoint(et_price);
    }


    /**
     * Reads the form, works out start and end times, then checks the fields in order. The first
     * failing check shows a toast and stops; only when every check passes is the button disabled
     * and the upload started.
     */
    private void prepareData() {

        // 读取输入内容
        name = et_name.getText().toString();
        description = et_description.getText().toString();
        price = et_price.getText().toString();
        units = spinner_util.getSelectedItem().toString();
        estimateFinishTime = et_estimateFinishTime.getText().toString();

        // 当前时间
        long curTime = System.currentTimeMillis();
        // The start time is always the moment of submission, not the product's original start.
        startTime = DateHelper.getSDataFromLong(curTime);

        // 如果选择的是自定义的结束时间
        if (dataIsSelected) {
            // A chosen date has midnight appended, so "2024-05-01" becomes "2024-05-01 00:00:00",
            // for example.
            endTime = addTime + " 00:00:00";
        } else {

            // 字符转为long
            if (addTime != null && !"".equals(addTime)) {
                // The offset is added to the current time. For example, addTime "2592000000" gives
                // now plus 30 days.
                long endTimeLong = curTime + Long.parseLong(addTime);
                endTime = DateHelper.getSDataFromLong(endTimeLong);
            }
        }

        // 验证数据
        if (name != null && !"".equals(name)) {
            if (type != null && !"".equals(type)) {
                // A tradeID of 0 means no category was chosen.
                if (tradeID == 0) {
                    Toast.makeText(this, "服务类别不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (cityName == null || "".equals(cityName)) {
                        Toast.makeText(this, "服务位置不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // At least one image path must be present before upload.
                        if (mImgUrls.size() < 1) {
                            Toast.makeText(this, "内容图片不小于1张", Toast.LENGTH_SHORT).show();
                        } else {
                            if (description == null || "".equals(description)) {
                                Toast.makeText(this, "信息描述不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                if (price == null || "".equals(price)) {
                                    Toast.makeText(this, "价格不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (units == null || "".equals(units)) {
                                        Toast.makeText(this, "单位不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (estimateFinishTime == null || "".equals(estimateFinishTime)) {
                                            Toast.makeText(this, "请输入服务周期", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (startTime == null || "".equals(startTime)) {
                                                Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (endTime == null || "".equals(endTime)) {
                                                    Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
                                                } else {

                                                    // The button is disabled before the upload starts so
                                                    // a second tap cannot send the same edit twice. It
                                                    // is enabled again in onResponse or onFailure.
                                                    btn_submit.setClickable(false);
                                                    btn_submit.setBackgroundResource(R.drawable.btn_background_grayc);
                                                    btn_submit.setText("提交中...");

                                                    // 开始上传
                                                    sendMultipart();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, "服务方式不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "信息名称不能为空", Toast.LENGTH_SHORT).show();
        }
    }


    private void sendMultipart() {

        // Missing preferences give empty strings, so the header becomes "Bearer " and the URL path
        // has empty segments.
        String token = mSharedPreferences.getString("token","");
        String userId = mSharedPreferences.getString("userId","");

        // A new client is created for every submit.
        mOkHttpClient = new OkHttpClient();

        //创建RequestBody
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //添加其它数据
        builder.addFormDataPart("name", name);
        builder.addFormDataPart("description", description);
        builder.addFormDataPart("tradeID", tradeID + "");
        builder.addFormDataPart("price", price + "");
        builder.addFormDataPart("units", units);
        builder.addFormDataPart("startTime", startTime);
        builder.addFormDataPart("endTime", endTime);
        builder.addFormDataPart("type", type);
        // The coordinate fields are always sent empty.
        builder.addFormDataPart("lng", "");
        builder.addFormDataPart("lat", "");
        builder.addFormDataPart("cityName", cityName);
        builder.addFormDataPart("estimateFinishTime", estimateFinishTime);
        builder.addFormDataPart("status",status);

        //按绝对路径添加所有图片，key为“images”
        for (int i = 0; i < bitmaps.size(); i++) {
            // The loop bound comes from bitmaps but the paths come from mImgUrls, so the two lists
            // must be the same length here.
            File file = new File(mImgUrls.get(i));


            if (file != null) {
                //MediaType.parse() 里面是上传的文件类型。
                RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, file);
                String filename = file.getName();
                //参数分别为， 请求key ，文件名称 ， RequestBody
                builder.addFormDataPart("images", filename, body);
            }
        }

        //创建RequestBody
        MultipartBody requestBody = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://service.example/api/user/%s/update/product/%s", userId,productId))//地址 userId productId
                .post(requestBody)//添加请求体
                .build();

        // enqueue runs the callback on an OkHttp background thread, which is why each branch moves
        // its view updates onto the UI thread with runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditMyServiceActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                        btn_submit.setClickable(true);
                        btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                        btn_submit.setText("提交");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code comes from the status line, so it can still be read after the
                // body is closed.
                response.close();
                // Any code other than Constants.NET_SUCCESS only re-enables the button, with no
                // message to the user.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditMyServiceActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            btn_submit.setClickable(true);
                            btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_submit.setText("提交");
                            // On success the activity closes, and onDestroy then clears the lists
                            // and fields.
                            EditMyServiceActivity.this.finish();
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


    // 界面销毁时，清空列表
    private void clearImagesCache() {
        // Both lists are cleared together so they stay aligned. Files saved under filesDirPath are
        // not deleted here.
        bitmaps.clear();
        mImgUrls.clear();

        // Empties the form fields, not only the lists.
        et_name.setText("");
        tv_mode.setText("");
        tv_classify.setText("");
        tv_city.setText("");
        et_description.setText("");
        et_price.setText("");
        et_estimateFinishTime.setText("");
        tv_endTime.setText("");

        // Asks the grid to redraw now that the lists have been emptied.
        gridAdapter.notifyDataSetChanged();
    }


    /**
     * On each ACTION_DOWN, hides the keyboard when an EditText has focus and the touch falls
     * outside it. The event is always passed on, so taps still reach their target.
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

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // getLocationInWindow fills the array with window coordinates, so they can be compared
            // with the event's coordinates. For example, a field at (40, 300) sized 600 by 80
            // keeps the keyboard for a touch at (100, 350) and hides it for a touch at (100, 500).
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The inequalities are strict, so a touch exactly on the field's edge counts as
            // outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // No focused view, or a focused view that is not an EditText, never hides the keyboard.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null window token is skipped, because a view with no window has nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
