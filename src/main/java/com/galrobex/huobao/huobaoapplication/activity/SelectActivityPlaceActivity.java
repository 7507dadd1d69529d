/*
 * Lets the user pick a place and hands it back to the caller as an ActivityAddressModel extra
 * named "AddressModel" with result code CITY_RESULT. Places come from four sources: a single
 * device location fix from the AMap location client, AMap input tips for the typed text limited to
 * a city, a per-user search history kept as JSON in SharedPreferences, and past activity addresses
 * posted for over OkHttp. onCreate's order matters: the history must be loaded before the adapters
 * are built, and the location listener must exist before the location client registers it. Each
 * selection saves the place to the front of the local history before the screen finishes.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.ActivityHistoryAddressAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.InputTipsAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.searchPlaceHistoryAdapter;
import com.galrobex.huobao.huobaoapplication.model.ActivityAddressModel;
import com.galrobex.huobao.huobaoapplication.model.ActivityHistoryAddressModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SelectActivityPlaceActivity extends AutoLayoutActivity implements Inputtips.InputtipsListener {
    private LinearLayout ll_page1, ll_page2;
    private RelativeLayout rl_location;
    private ListView lv_input_tip, lv_search_history, lv_history_activity_place;
    private InputTipsAdapter mIntipAdapter;
    private ImageView iv_back,iv_replace, iv_delete_history;
    /**
     * Last located or chosen place, shared by the location callback and every click handler; the
     * current-location row sends whatever these hold.
     */
    private String address, lat, lng;
    private AMapLocationListener mapLocationListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private TextView tv_city, tv_cancel, tv_location,tv_replace;
    /**
     * Used both as the request code for the city picker and as the result code this screen
     * returns.
     */
    private static final int CITY_RESULT = 101;
    private EditText et_search_key;
    private List<Tip> mCurrentTipList;
    private SharedPreferences searchPlaceSP;
    private SharedPreferences.Editor editor;
    /**
     * Local search history for the logged-in user, newest first, read from and written back to the
     * preferences under the user id key.
     */
    private ArrayList<ActivityAddressModel> historyList;
    /**
     * Passed to the history adapter; saveSearchPlaceHistory itself never trims the list.
     */
    private static int historyLimits = 5;
    private searchPlaceHistoryAdapter searchPlaceHistoryAdapter;
    private String userId;
    /**
     * Stays null until a city comes back from the picker; tip queries then fall back to the city
     * label text.
     */
    private String cityName;
    /**
     * Mirrors the search box focus so the back button can leave search mode instead of closing the
     * screen.
     */
    private boolean etFocus;
    private ActivityAddressModel activityAddressModel;
    private ActivityHistoryAddressAdapter addressAdapter;
    private ProgressBar pg_location;
    /**
     * The same list object is given to addressAdapter, and server results are appended to it on
     * the UI thread.
     */
    private List<ActivityHistoryAddressModel.DataBean> activityHistoryAddress = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // One private preferences file whose keys are user ids, so each user on the device has a
        // separate history.
        searchPlaceSP = getSharedPreferences("searchPlace", Context.MODE_PRIVATE);
        userId = YYUtils.getLoginUserId(this);
        editor = searchPlaceSP.edit();
        // initHistory must run before initView, because initView hands historyList to the history
        // adapter.
        initHistory();
        initView();
        // setListener creates mapLocationListener, which initMyLocation then registers, so this
        // call must come first.
        setListener();
        initHistoryAddress();
        initMyLocation();
    }

    /**
     * Posts the user id with a bearer token and, when the HTTP code equals Constants.NET_SUCCESS
     * and the body reports success, appends the returned addresses to the shared list. A network
     * failure is ignored and the list stays empty.
     */
    private void initHistoryAddress() {
        RequestBody bodyActivityList;
        bodyActivityList = new FormBody.Builder()
                .add("userId", YYUtils.getLoginUserId(getApplicationContext()))
                .build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url("https://api.example/hb/activity/selectActivityHistoryAddress")
                .post(bodyActivityList)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // response.body().string() reads and closes the body, so only the other branch
                    // closes the response explicitly.
                    final ActivityHistoryAddressModel activityHistoryAddressModel = gson.fromJson(response.body().string(), ActivityHistoryAddressModel.class);
                    if (activityHistoryAddressModel.isSuccess()) {
                        // The OkHttp callback runs off the main thread, so the list and adapter
                        // are changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends rather than replaces; this is called once, from
                                // onCreate.
                                activityHistoryAddress.addAll(activityHistoryAddressModel.getData());
                                addressAdapter.updateData(activityHistoryAddress);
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
     * Tears down any earlier client before making a new one, so a refresh from tv_replace does not
     * leave a second client running.
     */
    private void initMyLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The spinner stays visible and the refresh icon hidden until the listener reports a
        // result, and tv_replace ignores clicks while the icon is hidden.
        pg_location.setVisibility(View.VISIBLE);
        iv_replace.setVisibility(View.GONE);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_city = findViewById(R.id.tv_city);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_replace = findViewById(R.id.tv_replace);
        tv_location = findViewById(R.id.tv_location);
        lv_history_activity_place = findViewById(R.id.lv_history_activity_place);
        iv_delete_history=findViewById(R.id.iv_delete_history);
        lv_search_history = findViewById(R.id.lv_search_history);
        lv_input_tip = findViewById(R.id.lv_input_tip);
        ll_page1 = findViewById(R.id.ll_page1);
        ll_page2 = findViewById(R.id.ll_page2);
        et_search_key = findViewById(R.id.et_search_key);
        rl_location = findViewById(R.id.rl_location);
        pg_location=findViewById(R.id.pg_location);
        iv_replace=findViewById(R.id.iv_replace);
        // The adapter gets the list object created in initHistory and shows up to historyLimits
        // entries.
        searchPlaceHistoryAdapter = new searchPlaceHistoryAdapter(this, historyList, historyLimits);
        lv_search_history.setAdapter(searchPlaceHistoryAdapter);
        addressAdapter = new ActivityHistoryAddressAdapter(this, activityHistoryAddress);
        lv_history_activity_place.setAdapter(addressAdapter);
    }

    private void setListener() {
        // On success the displayed address is district, street and street number joined with no
        // separator, and the coordinates are kept as strings. Both branches stop location and swap
        // the spinner back to the refresh icon; a null location changes nothing.
        mapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        String district = aMapLocation.getDistrict();
                        String street = aMapLocation.getStreet();
                        String streetNum = aMapLocation.getStreetNum();
                        address = district + street + streetNum;
                        lat = String.valueOf(aMapLocation.getLatitude());
                        lng = String.valueOf(aMapLocation.getLongitude());
                        activityAddressModel = new ActivityAddressModel(address, lat, lng);
                        tv_location.setText(address);
                        //停止定位
                        mLocationClient.stopLocation();
                        pg_location.setVisibility(View.GONE);
                        iv_replace.setVisibility(View.VISIBLE);
                    } else {
                        //定位失败
                        mLocationClient.stopLocation();
                        pg_location.setVisibility(View.GONE);
                        iv_replace.setVisibility(View.VISIBLE);
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
        // Focus switches from the main panel to the search panel and shows the cancel button;
        // losing focus reverses this.
        et_search_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etFocus = hasFocus;
                if (hasFocus) {
                    ll_page1.setVisibility(View.GONE);
                    ll_page2.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                } else {
                    ll_page1.setVisibility(View.VISIBLE);
                    ll_page2.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                }
            }
        });
        et_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides the search panel, shows the tip list and starts a tip
                // query. Empty text restores the panel and hides the tips, but does not query
                // again.
                if (et_search_key.getText().length() > 0) {
                    if (ll_page2.getVisibility() == View.VISIBLE) {
                        ll_page2.setVisibility(View.GONE);
                    }
                    if (lv_input_tip.getVisibility() == View.GONE) {
                        lv_input_tip.setVisibility(View.VISIBLE);
                    }
                    onQueryTextChange(et_search_key.getText().toString());
                } else {
                    if (ll_page2.getVisibility() == View.GONE) {
                        ll_page2.setVisibility(View.VISIBLE);
                    }
                    if (lv_input_tip.getVisibility() == View.VISIBLE) {
                        lv_input_tip.setVisibility(View.GONE);
                    }
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first runs the empty branch of the watcher; clearing focus
                // then brings the main panel back.
                et_search_key.setText("");
                et_search_key.clearFocus();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While searching, back only leaves search mode; a second back closes the screen.
                if (etFocus) {
                    et_search_key.clearFocus();
                } else {
                    finish();
                }
            }
        });
        lv_input_tip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mCurrentTipList is set only once a tip result has arrived, so clicks before then
                // do nothing.
                if (mCurrentTipList != null) {
                    Tip tip = (Tip) parent.getItemAtPosition(position);
                    address = tip.getAddress();
                    // A tip without an address or point is treated as a name suggestion. Its name
                    // is put into the box, which starts a new tip query instead of returning.
                    if (address == null || "".equals(address) || tip.getPoint() == null) {
                        et_search_key.setText(tip.getName());
                    } else {
                        lat = String.valueOf(tip.getPoint().getLatitude());
                        lng = String.valueOf(tip.getPoint().getLongitude());
                        activityAddressModel = new ActivityAddressModel(address, lat, lng);
                        Intent intent = new Intent();
                        intent.putExtra("AddressModel", activityAddressModel);
                        saveSearchPlaceHistory(activityAddressModel);
                        setResult(CITY_RESULT, intent);
                        finish();
                    }
                }
            }
        });
        // Picking an entry saves it again, which moves it to the front of the history.
        lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                address = historyList.get(position).getAddress();
                lat = historyList.get(position).getLat();
                lng = historyList.get(position).getLng();
                activityAddressModel = new ActivityAddressModel(address, lat, lng);
                Intent intent = new Intent();
                intent.putExtra("AddressModel", activityAddressModel);
                saveSearchPlaceHistory(activityAddressModel);
                setResult(CITY_RESULT, intent);
                finish();
            }
        });
        // The server coordinates are turned into strings with String.valueOf to match the model
        // built from the other sources.
        lv_history_activity_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                address = activityHistoryAddress.get(position).getAddress();
                lat = String.valueOf(activityHistoryAddress.get(position).getLat());
                lng = String.valueOf(activityHistoryAddress.get(position).getLng());
                activityAddressModel = new ActivityAddressModel(address, lat, lng);
                Intent intent = new Intent();
                intent.putExtra("AddressModel", activityAddressModel);
                saveSearchPlaceHistory(activityAddressModel);
                setResult(CITY_RESULT, intent);
                finish();
            }
        });
        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-empty address in the shared field; before the first fix or after a
                // failed one, tapping does nothing.
                if (address != null && !"".equals(address)) {
                    activityAddressModel = new ActivityAddressModel(address, lat, lng);
                    Intent intent = new Intent();
                    intent.putExtra("AddressModel", activityAddressModel);
                    saveSearchPlaceHistory(activityAddressModel);
                    setResult(CITY_RESULT, intent);
                    finish();
                }
            }
        });
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs only while the icon is shown, meaning no location request is in
                // progress.
                if(iv_replace.getVisibility()==View.VISIBLE) {
                    initMyLocation();
                }
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen city comes back through onActivityResult under the same request code.
                Intent intent = new Intent(SelectActivityPlaceActivity.this, ChangeCityActivity.class);
                startActivityForResult(intent, CITY_RESULT);
            }
        });
        iv_delete_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes an empty string rather than removing the key; initHistory treats that as
                // no history.
                editor.putString(userId, "");
                editor.commit();
                historyList.clear();
                // The adapter holds historyList, so clearing it empties the shown rows.
                searchPlaceHistoryAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Always leaves historyList non-null when the stored value is missing or empty, so the adapter
     * and click handlers get a list.
     */
    private void initHistory() {
        historyList = new ArrayList<>();
        String strJson = searchPlaceSP.getString(userId, null);
        // an emptied history is stored as "", which Gson parses to null
        if (strJson != null && !strJson.isEmpty()) {
            Gson gson = new Gson();
            historyList = gson.fromJson(strJson, new TypeToken<List<ActivityAddressModel>>() {
            }.getType());
        }
    }

    /**
     * Keeps the list free of repeated addresses and newest first. The first entry whose address
     * string equals the new one is removed, so lat and lng are not compared, and the new model is
     * inserted at index 0. Example: [A, B, C] with B chosen becomes [B, A, C]; a new D gives [D,
     * A, B, C]. The whole list is then written as JSON under the user id with a synchronous
     * commit.
     */
    private void saveSearchPlaceHistory(ActivityAddressModel activityAddressModel) {
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                if (activityAddressModel.getAddress().equals(historyList.get(i).getAddress())) {
                    historyList.remove(i);
                    break;
                }
            }
        } else {
            // A null or empty history is replaced by a fresh list before the insert.
            historyList = new ArrayList<>();
        }
        historyList.add(0, activityAddressModel);
        Gson gson = new Gson();
        String strJson = gson.toJson(historyList);
        editor.putString(userId, strJson);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city picker's reply is handled; other request codes fall through unchanged.
        switch (requestCode) {
            case CITY_RESULT:
                // Cancelling the picker or returning no data keeps the previous city and label.
                if (resultCode == RESULT_OK && data != null) {
                    // The label keeps at most two characters plus "..", e.g. a four-character name
                    // shows its first two. The full name is kept as the city passed to later tip
                    // queries.
                    cityName = data.getStringExtra("cityName");
                    if (data.getStringExtra("cityName").length() > 2) {
                        tv_city.setText(data.getStringExtra("cityName").substring(0, 2) + "..");
                    } else {
                        tv_city.setText(data.getStringExtra("cityName"));
                    }
                }
                break;
        }
    }

    /**
     * Called by AMap with the results of requestInputtipsAsyn from onQueryTextChange. Only code
     * 1000 replaces the current tips; any other code leaves the previous list on screen.
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int i) {
        if (i == 1000) {// 正确返回
            mCurrentTipList = tipList;
            List<String> listString = new ArrayList<String>();
            for (int j = 0; j < tipList.size(); j++) {
                listString.add(tipList.get(j).getName());
            }
            // A new adapter is built for each result and bound to the list view, so the tip list
            // always shows the latest reply.
            mIntipAdapter = new InputTipsAdapter(getApplicationContext(), mCurrentTipList);
            lv_input_tip.setAdapter(mIntipAdapter);
            mIntipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts an asynchronous tip request whose results reach onGetInputtips through this activity
     * as the listener. The return value is not used by the text watcher.
     */
    public boolean onQueryTextChange(String newText) {

        if (newText != null && !"".equals(newText)) {
            // The query is restricted to the chosen city, or the label text if none was chosen.
            InputtipsQuery inputquery = new InputtipsQuery(newText, cityName != null ? cityName : tv_city.getText().toString());
            Inputtips inputTips = new Inputtips(getApplicationContext(), inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        } else {
            // On empty text the current tips are cleared in place, and the adapter that shares
            // that list redraws empty.
            if (mIntipAdapter != null && mCurrentTipList != null) {
                mCurrentTipList.clear();
                mIntipAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the location client so no location updates outlive the screen.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}
