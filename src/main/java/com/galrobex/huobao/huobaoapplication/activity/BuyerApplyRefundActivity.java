/*
 * Lets a buyer request a refund for the order passed in the "orderInfo" intent extra, with up to
 * three proof pictures, then posts the reason, phone and pictures as a multipart form. bitmaps and
 * imgPaths are parallel lists kept in step. A thumbnail and its path are added together in
 * onActivityResult and removed together in the adapter's delete callback. A grid click at position
 * bitmaps.size() opens the picker. Submitting disables the button until showResult either leaves
 * the screen or enables it again.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.RefundGridAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.PicassoImageLoader;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 买家申请退款：原因、联系电话、最多3张凭证图片。
 */
public class BuyerApplyRefundActivity extends AutoLayoutActivity {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * This request code identifies this screen's picker results in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 4;
    private ImageView iv_back;
    private TextView tv_name, tv_total;
    private EditText et_problem, et_phone;
    private GridView gridView;
    private Button btn_submit;
    private RefundGridAdapter gridAdapter;
    private ImagePicker imagePicker;
    /**
     * Holds thumbnails for the grid; index i matches imgPaths index i.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Holds the full file paths that are uploaded on submit.
     */
    private List<String> imgPaths = new ArrayList<>();
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_apply_refund);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // Precondition: the starting intent must carry a serializable "orderInfo" extra, because
        // initView reads its product name and total right away.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // The shared picker is switched to multi-select here; the number allowed is set on each
        // add click instead.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // The loop stops when the picked items run out or three paths are held; for example,
            // with two already kept and three picked, only the first new one is added.
            for (int i = 0; i < images.size() && imgPaths.size() < 3; i++) {
                imgPaths.add(images.get(i).path);
                // Each added path gets its thumbnail at the same index, which keeps the two lists
                // aligned.
                bitmaps.add(ImageUtils.zoomBitmap(BitmapFactory.decodeFile(images.get(i).path), 200, 200));
            }
            // The whole list is passed to the adapter once, after the loop.
            gridAdapter.updateData(bitmaps);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        et_problem = (EditText) findViewById(R.id.et_problem);
        et_phone = (EditText) findViewById(R.id.et_phone);
        gridView = (GridView) findViewById(R.id.gridView);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        // The refund amount shown is the order's total and cannot be edited on this screen.
        tv_total.setText("退款金额：¥" + orderInfo.getProductInfo().getTotal());
        gridAdapter = new RefundGridAdapter(this, new YYUtils.DeletePicCallBack() {
            @Override
            public void deletePicAndRefresh(int position) {
                // Both lists drop the same index, so the paths stay aligned with the thumbnails
                // shown.
                bitmaps.remove(position);
                imgPaths.remove(position);
                gridAdapter.updateData(bitmaps);
            }
        });
        gridView.setAdapter(gridAdapter);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击添加格时打开图片选择器
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell just after the last thumbnail opens the picker; tapping a
                // thumbnail does nothing here.
                if (position == bitmaps.size()) {
                    // The limit is whatever is left of three; for example, with one picture held
                    // the picker allows two more.
                    imagePicker.setSelectLimit(3 - position);
                    startActivityForResult(new Intent(BuyerApplyRefundActivity.this, ImageGridActivity.class), RESULT_LOAD_IMAGE);
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_problem.getText().toString().trim().isEmpty()) {
                    Toast.makeText(BuyerApplyRefundActivity.this, "请填写退款原因", Toast.LENGTH_SHORT).show();
                } else if (et_phone.getText().toString().trim().length() < 11) {
                    Toast.makeText(BuyerApplyRefundActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before sending so a second tap cannot submit twice;
                    // showResult enables it again on failure.
                    btn_submit.setClickable(false);
                    btn_submit.setBackgroundResource(R.drawable.btn_background_grayc);
                    sendMultipart();
                }
            }
        });
    }

    private void sendMultipart() {
        // orderId, problem and contactPhone are plain form fields, and the reason and phone are
        // trimmed the same way they were validated.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderId", orderInfo.getOrderId())
                .addFormDataPart("problem", et_problem.getText().toString().trim())
                .addFormDataPart("contactPhone", et_phone.getText().toString().trim());
        // Each picture is a separate part, all under the field name images, with the file's own
        // name as the filename.
        for (String path : imgPaths) {
            File file = new File(path);
            builder.addFormDataPart("images", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        }
        // The endpoint is formatted with the buyer's user id from the order rather than the
        // logged-in user id, while the token comes from the login session.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url(String.format(Url.POST_REFUND_APPLY, orderInfo.getBuyer().getUserId()))
                .post(builder.build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The finally block closes the response even if showResult throws; only the status
                // code decides success.
                try {
                    showResult(response.code() == Constants.NET_SUCCESS);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void showResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(BuyerApplyRefundActivity.this, "退款申请已提交", Toast.LENGTH_SHORT).show();
                    // On success the user is sent to the refund list and this form closes.
                    startActivity(new Intent(BuyerApplyRefundActivity.this, BuyerRefundActivity.class));
                    finish();
                } else {
                    Toast.makeText(BuyerApplyRefundActivity.this, "提交失败请重试", Toast.LENGTH_SHORT).show();
                    // On failure the button becomes clickable and coloured again so the user can
                    // retry with the same inputs.
                    btn_submit.setClickable(true);
                    btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                }
            }
        });
    }
}
