/*
 * First step of creating an activity: the user picks a place, start and end dates, and a
 * participant count. The place comes back from SelectActivityPlaceActivity through
 * onActivityResult, and its lat and lng are held in fields until submit. Next checks that
 * everything is filled, then posts the values as JSON with the login token. When the server
 * reports success, the new activity id goes to EditActivityStepTwoActivity and this screen
 * finishes. Any failure shows a toast and re-enables Next.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityAddressModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发起活动第一步：地点、起止日期、人数；成功后打开第二步网页（EditActivityStepTwoActivity，"add"）。
 */
public class PostActivityStepOneActivity extends AutoLayoutActivity {
    /**
     * REQUEST_CODE launches the place picker. onActivityResult accepts a place only when the
     * result code is RESULT_CODE_ADDRESS, and it does not check the request code.
     */
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE_ADDRESS = 101;
    private ImageView iv_back;
    private TextView tv_next_step, tv_place, tv_start_time, tv_end_time;
    private EditText et_number;
    private RelativeLayout rl_select_place, rl_select_start_time, rl_select_end_time;
    /**
     * Coordinates of the chosen place, as strings. An empty lat is how Next detects that no place
     * has been chosen.
     */
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_activity_step_one);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The model arrives under the extra key AddressModel. Its address text is shown here and
        // sent later as the address field.
        if (resultCode == RESULT_CODE_ADDRESS && data != null) {
            ActivityAddressModel activityAddress = (ActivityAddressModel) data.getSerializableExtra("AddressModel");
            lat = activityAddress.getLat();
            lng = activityAddress.getLng();
            tv_place.setText(activityAddress.getAddress());
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next_step = (TextView) findViewById(R.id.tv_next_step);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_number = (EditText) findViewById(R.id.et_number);
        rl_select_place = (RelativeLayout) findViewById(R.id.rl_select_place);
        rl_select_start_time = (RelativeLayout) findViewById(R.id.rl_select_start_time);
        rl_select_end_time = (RelativeLayout) findViewById(R.id.rl_select_end_time);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_select_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PostActivityStepOneActivity.this, SelectActivityPlaceActivity.class), REQUEST_CODE);
            }
        });
        rl_select_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDlg(tv_start_time);
            }
        });
        rl_select_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDlg(tv_end_time);
            }
        });
        tv_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order place, dates, count, and only the first missing item is
                // reported.
                if (TextUtils.isEmpty(lat)) {
                    Toast.makeText(PostActivityStepOneActivity.this, "请选择活动地点", Toast.LENGTH_SHORT).show();
                } else if (tv_start_time.length() == 0 || tv_end_time.length() == 0) {
                    Toast.makeText(PostActivityStepOneActivity.this, "请选择活动时间", Toast.LENGTH_SHORT).show();
                } else if (et_number.length() == 0) {
                    Toast.makeText(PostActivityStepOneActivity.this, "请输入活动人数", Toast.LENGTH_SHORT).show();
                } else {
                    // Next stays disabled until the request finishes: showFailed re-enables it,
                    // and success finishes the screen.
                    tv_next_step.setClickable(false);
                    submitStepOneData();
                }
            }
        });
    }

    /**
     * Opens a date dialog preset to today and writes the choice into the given TextView as
     * year-month-day, without zero padding. DatePicker months are zero-based, so one is added:
     * month index 2 and day 5 give year-3-5.
     */
    private void showDatePickDlg(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void submitStepOneData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", YYUtils.getLoginUserId(this));
        // The start date is widened to the first second of its day and the end date to the last
        // second of its day. A one-day activity with equal dates therefore covers the whole day.
        jsonObject.addProperty("startTime", tv_start_time.getText().toString() + " 00:00:00");
        jsonObject.addProperty("endTime", tv_end_time.getText().toString() + " 23:59:59");
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("address", tv_place.getText().toString());
        // counts is sent as a JSON number parsed from the count field.
        jsonObject.addProperty("counts", Integer.parseInt(et_number.getText().toString()));
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url(Url.ADD_ACTIVITY_FIRST)
                .post(RequestBody.create(Url.JSON, jsonObject.toString()))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any other status closes the response without reading the body and reports
                // failure.
                if (response.code() != Constants.NET_SUCCESS) {
                    response.close();
                    showFailed();
                    return;
                }
                //回复 {success, data:{id}}
                final JsonObject result = new Gson().fromJson(response.body().string(), JsonObject.class);
                // A false success flag in the body is handled the same way as a network failure.
                if (!result.get("success").getAsBoolean()) {
                    showFailed();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PostActivityStepOneActivity.this, EditActivityStepTwoActivity.class);
                        // The id is read from data.id as an int and passed as the activityId
                        // extra, together with add set to true.
                        intent.putExtra("activityId", result.getAsJsonObject("data").get("id").getAsInt());
                        intent.putExtra("add", true);
                        startActivity(intent);
                        // Finishing removes step one from the back stack, so Back from step two
                        // does not return to this form.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Runs its work on the UI thread because it is called from OkHttp callbacks. It restores the
     * Next button that was disabled before submitting.
     */
    private void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PostActivityStepOneActivity.this, "提交失败请重试", Toast.LENGTH_SHORT).show();
                tv_next_step.setClickable(true);
            }
        });
    }
}
