/*
 * Lets the user edit the first step of an existing activity (its place, start date and end date),
 * submits the change and then moves on to the second step. onCreate reads the activity record
 * passed in the launching intent, fills the labels from it and wires the clicks. The place comes
 * back from SelectActivityPlaceActivity through onActivityResult, and the dates come from date
 * pickers; both overwrite the labels, and a picked place also sets the address, lat and lng
 * fields. submitStepOneData builds JSON from those labels and fields, posts it with OkHttp, and on
 * a successful reply opens EditActivityStepTwoActivity with the activity id.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityAddressModel;
import com.galrobex.huobao.huobaoapplication.model.EditActivityStepOneModel;
import com.galrobex.huobao.huobaoapplication.model.MyActivityModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EditActivityStepOneActivity extends YYBaseActivity {
    private ImageView iv_back;
    private TextView tv_next_step;
    private TextView tv_place,tv_start_time,tv_end_time,tv_number;
    private RelativeLayout rl_select_place,rl_select_start_time,rl_select_end_time;
    /**
     * Set only when a place is picked; while lat and lng are empty, submitStepOneData falls back
     * to the coordinates of the record being edited.
     */
    private String address,lat,lng;
    public static final int REQUEST_CODE = 100;
    /**
     * Result code the place picker is expected to return along with an AddressModel extra;
     * onActivityResult keys on this value alone and does not check REQUEST_CODE.
     */
    public static final int RESULT_CODE_ADDRESS = 101;
    private String startTime,endTime;

    /**
     * Record being edited, taken from the launching intent; it supplies the id, the initial
     * labels, the fallback coordinates and the unchanged head count.
     */
    private MyActivityModel.DataBean myActivityModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_step_one);
        YYBaseActivity.setColor(this, getResources()
                .getColor(R.color.popup_hide_word));
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry this extra, or this line or initActivityDetail fails.
        // initView has to run before setListener and initActivityDetail, because both use the view
        // fields it assigns.
        myActivityModel = (MyActivityModel.DataBean) bundle.get("MyActivityModel");
        initView();
        setListener();
        initActivityDetail();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_ADDRESS) {
            if (data != null) {
                // The picked address replaces the label and the lat and lng fields, so the next
                // submit sends the new coordinates instead of the stored ones.
                ActivityAddressModel activityAddress = (ActivityAddressModel) data
                        .getSerializableExtra("AddressModel");
                address = activityAddress.getAddress();
                lat = activityAddress.getLat();
                lng = activityAddress.getLng();
                tv_place.setText(address);
            }
        }
    }

    /**
     * Nothing is done with these received messages on this screen.
     */
    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next_step = (TextView) findViewById(R.id.tv_next_step);

        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_number = (TextView) findViewById(R.id.tv_number);

        rl_select_place = (RelativeLayout) findViewById(R.id.rl_select_place);
        rl_select_start_time = (RelativeLayout) findViewById(R.id.rl_select_start_time);
        rl_select_end_time = (RelativeLayout) findViewById(R.id.rl_select_end_time);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStepOneData();
            }
        });
        rl_select_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place picker; its reply arrives in onActivityResult.
                startActivityForResult(new Intent(EditActivityStepOneActivity.this, SelectActivityPlaceActivity.class), REQUEST_CODE);
            }
        });
        rl_select_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePickDlg();
            }
        });
        rl_select_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePickDlg();
            }
        });
        // The head count is shown but cannot be edited. Tapping it only shows a toast saying the
        // number of participants can't be changed, and submit resends the stored count.
        tv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EditActivityStepOneActivity.this,"活动人数不可修改",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initActivityDetail() {
        tv_place.setText(myActivityModel.getAddress());
        tv_start_time.setText(DateHelper.getFinishDateFromLong(myActivityModel.getBeginTime()));
        tv_end_time.setText(DateHelper.getFinishDateFromLong(myActivityModel.getEndTime()));
        // Appending an empty string turns the numeric count into label text.
        tv_number.setText(myActivityModel.getCounts() + "");
    }

    protected void showStartDatePickDlg() {
        // The picker opens on today's date, not on the activity's stored start.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is shifted by one. There is no zero padding, so
                // year Y with month index 2 and day 5 shows as Y-3-5.
                tv_start_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                startTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00";
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    protected void showEndDatePickDlg() {
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tv_end_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                // The end day is stretched to its last second so that the whole chosen day is
                // included.
                endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 23:59:59";
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void submitStepOneData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", myActivityModel.getId());
        // The dates come from the labels, so each is either the picked value or, if none was
        // picked, whatever initActivityDetail displayed. The fixed times make the range run from
        // the start of the first day to the end of the last.
        jsonObject.addProperty("startTime", tv_start_time.getText().toString() + " 00:00:00");
        jsonObject.addProperty("endTime", tv_end_time.getText().toString() + " 23:59:59");
        // Fall back to the stored coordinates when no new place was picked
        if (TextUtils.isEmpty(lat)) {
            // The stored coordinate is numeric, so it is converted to match the string form that a
            // picked place provides.
            jsonObject.addProperty("lat", String.valueOf(myActivityModel.getLat()));
        } else {
            jsonObject.addProperty("lat", lat);
        }
        if (TextUtils.isEmpty(lng)) {
            jsonObject.addProperty("lng", String.valueOf(myActivityModel.getLng()));
        } else {
            jsonObject.addProperty("lng", lng);
        }
        // The address is read from the label, which holds either the stored address or the one
        // just picked.
        jsonObject.addProperty("address", tv_place.getText().toString());
        jsonObject.addProperty("counts", myActivityModel.getCounts());

        String jsonStr = jsonObject.toString();
        // A new client is built for each submit, and the bearer token ties the update to the
        // logged-in user.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(Url.JSON, jsonStr);
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url("https://app.example/hb/activity/updateActivityFirst")
                .post(body)
                .build();
        // enqueue runs these callbacks on an OkHttp background thread, so each UI change is posted
        // back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the user is told that the submission failed and to
                        // retry; the form keeps its values for another attempt.
                        Toast.makeText(EditActivityStepOneActivity.this, "提交失败请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status equal to NET_SUCCESS is parsed, and reading the body as a string
                // also consumes and closes it. Any other status is closed here without a message
                // to the user.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final EditActivityStepOneModel editActivityStepOneModel = gson.fromJson(response.body().string(), EditActivityStepOneModel.class);
                    // If the server reports failure inside an accepted reply, the screen stays as
                    // it is and shows no message.
                    if (editActivityStepOneModel.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(EditActivityStepOneActivity.this, EditActivityStepTwoActivity.class);
                                // Step two receives only the activity id, and this screen stays on
                                // the back stack beneath it.
                                intent.putExtra("activityId",myActivityModel.getId());
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    response.close();
                }

            }
        });
    }
}
