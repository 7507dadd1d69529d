/*
 * Collects the second step of publishing a service (title, description, price, unit, city and up
 * to nine photos) and uploads it as one multipart form. On creation it opens step 1 for a result,
 * which supplies the category id. The city picker and the image picker also report back through
 * onActivityResult into shared fields. Submitting validates the fields in prepareData, compresses
 * the chosen images in a background task, and calls sendMultipart only from that task's callback.
 * The network callback restores the submit button when the upload fails; on success it clears the
 * form and opens the finish screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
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

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.GridAdapter;
import com.galrobex.huobao.huobaoapplication.model.PostServiceResponseModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.galrobex.huobao.huobaoapplication.utils.ZoomImageSizeUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileNotFoundException;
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

public class PostServiceStep2Activity extends AutoLayoutActivity{

    /**
     * Request codes that onActivityResult switches on to tell the city picker, step 1 and the
     * image picker apart; they must stay distinct.
     */
    private static final int RESULT_LOAD_CITY = 0x00000002;
    private static final int RESULT_LOAD_TYPE = 0x0000003;
    private static final int RESULT_LOAD_IMAGE = 0x0000004;

    private GridView gridView;
    private TextView tv_count,tv_classify,tv_city;
    private Button btn_lastStep,btn_submit;
    private EditText et_name,et_description,et_price;
    private ImageView iv_backHome;
    private Spinner spinner_util;
    private RelativeLayout rl_city;

    private GridAdapter gridAdapter;
    /**
     * Local file paths of the chosen images in display order. The grid, the delete callback and
     * the upload all work on this list, and its size decides which grid cell opens the picker.
     */
    private ArrayList<String> mImgUrls=new ArrayList<>();

    private ImagePicker imagePicker;
    private YYUtils.DeletePicCallBack callBack;

    /**
     * Form values are copied from the views at submit time by prepareData and read later by
     * sendMultipart. tradeID and cityName instead come back from other screens and stay null until
     * then.
     */
    private String tradeID,cityName,name,description,price,units,estimateFinishTime,startTime,endTime,type;

    private SharedPreferences myLocationSP,mSharedPreferences;

    //声明okhttp
    private OkHttpClient mOkHttpClient;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private MyZoomPicInterface myZoomPicInterface;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_post_service_step2);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));

        // The "city" entry of myLocation is the default location shown once step 1 returns;
        // loginUser holds the token and userId used for the upload.
        myLocationSP=getSharedPreferences("myLocation", Context.MODE_PRIVATE);
        mSharedPreferences=getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        initImagePicker();

        initView();
        setListener();

        // Step 1 opens right away, before the user works on this form, so the category is chosen
        // first; its result lands in the RESULT_LOAD_TYPE branch.
        Intent intent = new Intent(getApplicationContext(), PostServiceStep1Activity.class);
        startActivityForResult(intent,RESULT_LOAD_TYPE);
    }

    private void initImagePicker() {
        // ImagePicker.getInstance() returns a shared picker, so these settings, and the limit
        // changed later in the grid click handler, apply to every later use of the picker.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back key does not close this screen. It reopens step 1 and passes the current trade
     * under the key "tradeID", as the previous-step button does.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), PostServiceStep1Activity.class);
        if(tradeID != null){
            intent.putExtra("tradeID",tradeID);
        }

        startActivityForResult(intent,RESULT_LOAD_TYPE);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch (requestCode){
            case RESULT_LOAD_CITY:
                if(resultCode == RESULT_OK && data != null){
                    // A city chosen here overrides the default city taken from preferences.
                    cityName = data.getStringExtra("city");
                    tv_city.setText(cityName);
                }
                break;

            case RESULT_LOAD_TYPE:
                if(resultCode == RESULT_OK && data != null){
                    tradeID = data.getStringExtra("tradeID");
                    tv_classify.setText(data.getStringExtra("tradeName"));
                    // Each successful return from step 1 resets the city to the stored location,
                    // replacing any city picked earlier with the city picker.
                    cityName = myLocationSP.getString("city","");
                    tv_city.setText(cityName);
                }
                break;

            case RESULT_LOAD_IMAGE:
                // The picker reports success with its own result code rather than RESULT_OK, so
                // this branch compares against ImagePicker.RESULT_CODE_ITEMS.
                if(resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null){

                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    //此处没有做去除重复图片的处理
                    for (int i=0;i<images.size();i++){
                        // New picks are appended after the images already chosen; the picker limit
                        // set before opening keeps the total at nine or below.
                        mImgUrls.add(images.get(i).path);
                    }
                    gridAdapter.updateData(mImgUrls);
                }
                break;

            default:
                break;

        }
    }

    private void setListener() {
        iv_backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(new Intent(getApplicationContext(), YYHomeMainActivity.class));
                PostServiceStep2Activity.this.finish();
            }
        });

        //点击最后一格时打开图片选择器
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                // Only the cell just past the last image opens the picker. The limit shrinks by
                // the images already held: with 4 images, tapping position 4 sets the limit to 9 -
                // 4 = 5.
                if(position == mImgUrls.size()){
                    imagePicker.setSelectLimit(9 - position);
                    Intent intent = new Intent(PostServiceStep2Activity.this, ImageGridActivity.class);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                }
            }
        });

        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                startActivityForResult(new Intent(getApplicationContext(), PostServiceSelectCityActivity.class),RESULT_LOAD_CITY);
            }
        });

        // Goes back to step 1 without finishing this screen, so the form stays filled. The current
        // tradeID is passed along, and the result again lands in RESULT_LOAD_TYPE.
        btn_lastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep1Activity.class);
                if(tradeID != null){
                    intent.putExtra("tradeID",tradeID);
                }

                startActivityForResult(intent,RESULT_LOAD_TYPE);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                prepareData();
            }
        });

        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // Only shows the count against 200; this listener does not cut longer text.
                tv_count.setText(s.length()+"/200");
            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        });
    }

    private void initView() {
        // Called by the grid adapter with the index of an image to drop. Removing it from mImgUrls
        // before updateData keeps the grid and the upload list in step.
        callBack = new YYUtils.DeletePicCallBack() {
            @Override
            public void deletePicAndRefresh( int position ) {
                mImgUrls.remove(position);
                gridAdapter.updateData(mImgUrls);
            }
        };

        iv_backHome = (ImageView) findViewById(R.id.iv_backHome);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btn_lastStep = (Button) findViewById(R.id.btn_lastStep);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_name = (EditText) findViewById(R.id.et_name);
        et_description = (EditText) findViewById(R.id.et_description);
        et_price = (EditText) findViewById(R.id.et_price);
        YYUtils.setPricePoint(et_price);
        spinner_util = (Spinner) findViewById(R.id.spinner_util);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);

        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter receives the delete callback, so it must be created after callBack is
        // assigned above.
        gridAdapter = new GridAdapter(getApplicationContext(), callBack);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Reads the form, checks it and, if it passes, starts compression, which leads to
     * sendMultipart. Checks run in order and only the first failure shows a toast: title of at
     * least 3 characters, a city, at least one image, description of at least 15 characters, then
     * price, unit and a chosen category.
     */
    private void prepareData(){
        name = et_name.getText().toString();
        description = et_description.getText().toString();
        price = et_price.getText().toString();
        units = spinner_util.getSelectedItem().toString();

        // Finish time is a fixed value. The start time is the moment of submission; the end time a year later.
        estimateFinishTime = "10000";

        startTime = DateHelper.getSDataFromLong(System.currentTimeMillis());
        // 31536000000 ms is 365 × 24 × 3600 × 1000, so the end is exactly 365 days after the
        // start.
        endTime = DateHelper.getSDataFromLong(System.currentTimeMillis() + 31536000000L);

        type = "online";

        if(!(name != null && name.length()>=3)){
            Toast.makeText(this,"标题不能小于三个字符",Toast.LENGTH_SHORT).show();
        }else if(!(cityName != null && !"".equals(cityName))){
            Toast.makeText(this,"服务位置不能为空",Toast.LENGTH_SHORT).show();
        }else if(!(mImgUrls.size()>=1)){
            Toast.makeText(this,"内容图片不小于1张",Toast.LENGTH_SHORT).show();
        }else if(!(description != null && description.length()>=15)){
            Toast.makeText(this,"服务说明不能小于15个字符",Toast.LENGTH_SHORT).show();
        }else if(!"".equals(price) && !(Double.valueOf(price)>50000.00) && !(Double.valueOf(price) < 0.01)){
            if(units != null && !"".equals(units)){
                // tradeID is set only by a RESULT_OK return from step 1, so submission stays
                // blocked here until step 1 returns with a choice.
                if(tradeID == null){
                    Toast.makeText(this,"请选择分类后提交",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the background work starts so a second tap cannot
                // launch another upload; each outcome in sendMultipart re-enables it.
                btn_submit.setClickable(false);
                btn_submit.setBackgroundResource(R.drawable.btn_background_grayc);
                btn_submit.setText("提交中...");

                myZoomPicInterface = new MyZoomPicInterface() {
                    @Override
                    public void zoomCallBack( ArrayList<String> imgPaths ) {
                        sendMultipart(imgPaths);
                    }
                };

                // Compression runs off the main thread; its result reaches sendMultipart through
                // the interface callback in onPostExecute, on the main thread.
                MyAsyncTask myAsyncTask = new MyAsyncTask(myZoomPicInterface);
                myAsyncTask.execute(mImgUrls);
            }else{
                Toast.makeText(this,"单位不能为空",Toast.LENGTH_SHORT).show();
            }
        }else if(!"".equals(price) && !(Double.valueOf(price) < 0.01)){
            Toast.makeText(this,"价格不能大于50000.00元",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"价格不能小于0.01元",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a multipart form from the fields set in prepareData plus one "images" part per
     * compressed file, sends it with the stored bearer token to the user's publish endpoint, and
     * handles the reply asynchronously. The OkHttp callbacks run off the main thread, so each view
     * change is posted with runOnUiThread.
     */
    private void sendMultipart( ArrayList<String> imgPaths) {

        final String token = mSharedPreferences.getString("token","");
        final String userId = mSharedPreferences.getString("userId","");

        mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        builder.addFormDataPart("name",name);
        builder.addFormDataPart("description",description);
        builder.addFormDataPart("tradeID",tradeID);
        builder.addFormDataPart("price","" + price);
        builder.addFormDataPart("units",units);
        builder.addFormDataPart("startTime",startTime);
        builder.addFormDataPart("endTime",endTime);
        builder.addFormDataPart("type",type);
        // lng and lat are always sent empty; only the city name carries the location.
        builder.addFormDataPart("lng","");
        builder.addFormDataPart("lat","");
        builder.addFormDataPart("cityName",cityName);
        builder.addFormDataPart("estimateFinishTime",estimateFinishTime);
        builder.addFormDataPart("status","valid");

        for (int i=0;i<imgPaths.size();i++){

            File file = new File(imgPaths.get(i));
            if (file!=null){
                // Every image part uses the same field name "images" and is labelled image/png
                // whatever the file's actual format.
                builder.addFormDataPart("images", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            }

        }

        MultipartBody requestBody = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .header("Authorization","Bearer " + token)
                .url(String.format("https://service.example/api/user/%s/publish/product/",userId))
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_submit.setClickable(true);
                        btn_submit.setBackgroundColor(Color.parseColor("#ff6173"));
                        btn_submit.setText("提交");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // An HTTP status equal to Constants.NET_SUCCESS is not enough on its own: the JSON
                // body's retCode must also be 0 for the post to count as published.
                if(response.code() == Constants.NET_SUCCESS){
                    final Gson gson=new Gson();
                    final PostServiceResponseModel postServiceResponseModel=gson.fromJson(response.body().string(),PostServiceResponseModel.class);
                    if(postServiceResponseModel.getRetCode() == 0){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PostServiceStep2Activity.this,"发布成功",Toast.LENGTH_SHORT).show();
                                btn_submit.setClickable(true);
                                btn_submit.setBackgroundColor(Color.parseColor("#cccccc"));
                                btn_submit.setText("提交");

                                // Empties the form and image list before leaving; the finish
                                // screen then receives the new productID under "productId".
                                clearImagesCache();

                                Intent intent = new Intent(getApplicationContext(), PostServiceFinishActivity.class);
                                intent.putExtra("productId",postServiceResponseModel.getProductID());
                                startActivity(intent);
                                PostServiceStep2Activity.this.finish();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Shows the server's retMsg. Dismissing the dialog by cancel or by
                                // its button restores the submit button, so the user can retry.
                                new AlertDialog.Builder(PostServiceStep2Activity.this)
                                        .setTitle("提示")
                                        .setMessage(postServiceResponseModel.getRetMsg())
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel( DialogInterface dialog ) {
                                                btn_submit.setClickable(true);
                                                btn_submit.setBackgroundColor(Color.parseColor("#ff6173"));
                                                btn_submit.setText("提交");
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick( DialogInterface dialog, int which ) {
                                                btn_submit.setClickable(true);
                                                btn_submit.setBackgroundColor(Color.parseColor("#ff6173"));
                                                btn_submit.setText("提交");
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }else{
                    // Closing the body releases the connection, since this branch never reads it.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            btn_submit.setClickable(true);
                            btn_submit.setBackgroundColor(Color.parseColor("#ff6173"));
                            btn_submit.setText("提交");
                        }
                    });
                }
            }
        });

    }

    /**
     * Resets the visible inputs and the image list after a successful post; tradeID, cityName and
     * the spinner selection are not changed here.
     */
    private void clearImagesCache() {
        mImgUrls.clear();
        et_name.setText("");
        tv_classify.setText("");
        tv_city.setText("");
        et_description.setText("");
        et_price.setText("");
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {

        // On each finger-down, hides the keyboard if the focused view is a text field and the
        // touch falls outside it. The event is still passed on, so the tap also reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch with the focused field's rectangle in the window. For a field at (100,
     * 200) sized 300 × 50, a touch at (150, 220) returns false and keeps the keyboard, and one at
     * (50, 220) returns true. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. A null or non-text view gives false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput( IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Lets MyAsyncTask hand the compressed paths back; prepareData supplies an implementation that
     * forwards them to sendMultipart.
     */
    public interface MyZoomPicInterface{
        void zoomCallBack(ArrayList<String> imgPaths);
    }

    /**
     * Compresses each chosen image in the background and passes the resulting paths to the
     * callback on the main thread.
     */
    private class MyAsyncTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {

        private MyZoomPicInterface myZoomPicInterface;
        private ArrayList<String> imgPaths;

        public MyAsyncTask( MyZoomPicInterface myZoomPicInterface ) {
            this.myZoomPicInterface = myZoomPicInterface;
        }

        @Override
        protected ArrayList<String> doInBackground( ArrayList<String>... params ) {

            imgPaths = new ArrayList<>();

            // Only params[0], the list passed to execute, is read. An image that throws
            // FileNotFoundException is skipped, so the result can be shorter than the input and
            // the upload then carries fewer images.
            for (int i=0;i < params[0].size();i++){

                try {
                    // The returned path, not the picked one, is what gets uploaded; mImgUrls
                    // itself keeps the original paths.
                    imgPaths.add(ZoomImageSizeUtil.zoomImageSizeByFilePath(PostServiceStep2Activity.this,params[0].get(i), 1.0, ZoomImageSizeUtil.MB));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return imgPaths;
        }

        @Override
        protected void onPostExecute( ArrayList<String> newPaths ) {

            myZoomPicInterface.zoomCallBack(newPaths);
        }
    }
}
