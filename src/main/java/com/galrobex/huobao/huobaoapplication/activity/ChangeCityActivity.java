/*
 * Lets the user pick a city and returns its name and coordinates to the calling activity through
 * setResult. On creation it looks up views, starts a Baidu location client to fill the "current
 * city" label, and asynchronously downloads the city list with OkHttp. The downloaded list is kept
 * twice: raw in cities, for looking up coordinates by name, and converted to pinyin-sorted
 * SortModel rows in SourceDateList, which backs the adapter. The adapter only exists once the
 * download succeeds, so the side bar and search box do nothing before that. Choosing the located
 * city, a hot city or a list row all end with the same result extras and finish().
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CitysModel;
import com.galrobex.huobao.huobaoapplication.sortlistview.CharacterParser;
import com.galrobex.huobao.huobaoapplication.sortlistview.PinyinComparator;
import com.galrobex.huobao.huobaoapplication.sortlistview.SideBar;
import com.galrobex.huobao.huobaoapplication.sortlistview.SortAdapter;
import com.galrobex.huobao.huobaoapplication.sortlistview.SortModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 切换城市
 */
public class ChangeCityActivity extends AutoLayoutActivity {

    private static final int TWO_MINUTES = 120000;

    private ImageView iv_back;
    private SideBar sideBar;
    private TextView dialog;// 对话框首字母textview
    private SortAdapter adapter;// 根据拼音来排列ListView里面的数据类
    private ListView sortListView;
    /**
     * Full sorted row list built from the download; filterData reads from it and never changes
     * which rows it holds.
     */
    private List<SortModel> SourceDateList;
    /**
     * Raw city records from the server, used only by getLat/getLng; stays null if the download
     * fails or has not finished yet.
     */
    private List<CitysModel.CitysBean> cities;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private EditText et_Search;// 根据拼音搜索
    private View headView;
    private LinearLayout ll_headView;
    private TextView tv_localCity;
    private TextView hotCity1, hotCity2, hotCity3, hotCity4, hotCity5, hotCity6;

    private Object dataFromInter;
    /**
     * Stays false until the location listener has written a city into tv_localCity, so tapping the
     * label before a fix does nothing.
     */
    private boolean canClick = false;


    private LocationManager locationManager;
    private String providerName;
    private Location location;
    private Location currentBestLocation;
    private Address address;

    public LocationClient mLocationClient = null;
    /**
     * Created with the activity but only attached to mLocationClient in setLocationOption.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and initViews must run
        // before setListener because the listeners are attached to those views.
        setContentView(R.layout.activity_change_city);
        YYBaseActivity.setColor(ChangeCityActivity.this, getResources().getColor(R.color.popup_hide_word));
        initViews();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            /**
             * @param s 传入触摸的字母
             */
            @Override
            public void onTouchingLetterChanged(final String s) {
                if (adapter != null) {

                    // Returns -1 when no row starts with the touched letter, and then the list is
                    // left where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position + 1);// +1是因为有头视图
                    }
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {// 头视图的位置为0
                    Intent intent = new Intent();
                    // Subtract 1 to skip the header, because the adapter's own indices do not
                    // count it.
                    String cityName = ((SortModel) adapter.getItem(position - 1)).getName();
                    intent.putExtra("cityName", cityName);
                    // Coordinates go back as strings; a name not found in cities gives "0" for
                    // both.
                    intent.putExtra("lng", getLng(cityName));
                    intent.putExtra("lat", getLat(cityName));
                    setResult(RESULT_OK, intent);

                    finish();
                }

            }
        });

        tv_localCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the label still holds its layout placeholder instead of a
                // located city.
                if (canClick) {
                    Intent intent = new Intent();
                    String cityName = tv_localCity.getText().toString();
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("lng", getLng(cityName));
                    intent.putExtra("lat", getLat(cityName));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The label text is the lookup key, so coordinates are found only if it exactly equals a
        // downloaded city name; otherwise both come back as "0".
        hotCity1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity1.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hotCity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity2.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hotCity3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity3.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hotCity4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity4.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hotCity5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity5.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hotCity6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String cityName = hotCity6.getText().toString();
                intent.putExtra("cityName", cityName);
                intent.putExtra("lng", getLng(cityName));
                intent.putExtra("lat", getLat(cityName));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke, including deletions back to an empty box, which
                // restores the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据cityName获取Lat
     *
     * @param name
     */
    private String getLat(String name) {

        // Linear scan that stops at the first record whose name equals the argument; for example,
        // if the second record is named "广州", that record's latitude is returned as a string. "0"
        // is returned when the list is not loaded or nothing matches.
        String lat = "0";
        if (cities == null) {
            return lat;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (name.equals(cities.get(i).getCityName())) {
                lat = String.valueOf(cities.get(i).getCityLat());
                break;
            }
        }
        return lat;
    }

    /**
     * 根据cityName获取Lng
     *
     * @param name
     */
    private String getLng(String name) {
        // Same search as getLat, returning the longitude of the first record with this name, or
        // "0".
        String lng = "0";
        if (cities == null) {
            return lng;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (name.equals(cities.get(i).getCityName())) {
                lng = String.valueOf(cities.get(i).getCityLng());
                break;
            }
        }
        return lng;
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        et_Search = (EditText) findViewById(R.id.et_Search);

        // The header holds the located city, the hot cities and ll_headView; it is added as the
        // list's first item, which is why list positions are shifted by one elsewhere.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.city_list_header, null);
        ll_headView = (LinearLayout) headView.findViewById(R.id.ll_headView);
        tv_localCity = (TextView) headView.findViewById(R.id.tv_localCity);
        hotCity1 = (TextView) headView.findViewById(R.id.tv_hotCity1);
        hotCity2 = (TextView) headView.findViewById(R.id.tv_hotCity2);
        hotCity3 = (TextView) headView.findViewById(R.id.tv_hotCity3);
        hotCity4 = (TextView) headView.findViewById(R.id.tv_hotCity4);
        hotCity5 = (TextView) headView.findViewById(R.id.tv_hotCity5);
        hotCity6 = (TextView) headView.findViewById(R.id.tv_hotCity6);
        // The header is added here, before the adapter is set in the network callback.
        sortListView.addHeaderView(headView);


        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // The side bar shows the letter being touched in this overlay TextView.
        sideBar.setTextView(dialog);


        // Options and the listener must be set before start(); location results then arrive in
        // myListener.onReceiveLocation.
        mLocationClient = new LocationClient(this);

        setLocationOption();
        mLocationClient.start();

        // Returns at once; the list is filled later from the HTTP callback.
        initDataFromInter();

    }

    private void initDataFromInter() {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().url("http://city-service.example/api/city/info");
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        final Call mcall = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every view update and toast is
        // posted with runOnUiThread.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangeCityActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, or a network failure in onFailure, shows a toast and
                // leaves the adapter null, so search and the side bar have no effect.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // Reading string() consumes the whole body, so it can be read only once.
                    CitysModel citysModel = gson.fromJson(response.body().string(), CitysModel.class);
                    // cities and SourceDateList are assigned on the background thread; the views
                    // only see them once the adapter is built on the UI thread below.
                    cities = citysModel.getCitys();

                    SourceDateList = filledData(cities);
                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Creating the adapter is what turns on searching and side-bar jumps,
                            // both of which check for a null adapter.
                            adapter = new SortAdapter(ChangeCityActivity.this, SourceDateList);
                            sortListView.setAdapter(adapter);
                        }
                    });
                } else {
                    // The body is not read on this path, so it is closed here.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChangeCityActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<CitysModel.CitysBean> date) {
        // Builds one row per city in input order; each row's section letter is taken from the
        // first character of the city name's pinyin.
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getCityName().toString());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getCityName().toString());
            // Only the first pinyin character is kept and upper-cased, so a pinyin starting with
            // "b" gives section "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // Anything that is not A to Z after upper-casing, such as a digit, is grouped
                // under "#".
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // 数据尚未加载完成时不做过滤
        if (adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty query shows every row again and brings back the header section.
        if (TextUtils.isEmpty(filterStr)) {
            ll_headView.setVisibility(View.VISIBLE);
            // This reuses the source list itself, so the sort below runs on SourceDateList in
            // place; since it is already sorted, its order stays the same.
            filterDateList = SourceDateList;
        } else {
            // While a query is active, the located and hot city section is hidden so that only
            // matching rows show.
            ll_headView.setVisibility(View.GONE);
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches if the query appears anywhere in the Chinese name or if the name's
                // pinyin starts with it; for example "州" matches both "广州" and "杭州".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }


        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter shows this new list; the source list keeps every row.
        adapter.updateListView(filterDateList);

    }

    @Override
    public void onDestroy() {
        // Stops location updates so the listener no longer writes to this activity's views once it
        // is destroyed.
        mLocationClient.stop();        //程序退出时，避免资源浪费
        super.onDestroy();
    }

    /**
     * 设置相关参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);        //打开gps
        option.setServiceName("com.baidu.location.f");
        option.setAddrType("all");
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setPriority(LocationClientOption.GpsFirst);
        // Turning off the cache makes the SDK return a fresh fix rather than a stored one.
        option.disableCache(true);    //禁止启用缓存定位
        // Address output is needed because the listener reads getCity(), the city name taken from
        // that address.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // 注册定位监听
        mLocationClient.registerLocationListener(myListener);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // getCity() is null when the fix has no address, and the branch below handles that
            // case.
            Log.i("BAIDU_LOCATION_CITY", "========" + location.getCity());
            if (location.getCity() != null) {
                // A trailing "市" is removed so the label matches the downloaded names; for example
                // "广州市" becomes "广州".
                if ("市".equals(String.valueOf(location.getCity().charAt(location.getCity().length() - 1)))) {
                    tv_localCity.setText(location.getCity().substring(0, location.getCity().length() - 1));
                } else {
                    tv_localCity.setText(location.getCity());
                }
                // Only a non-null city makes the label clickable; a failed fix leaves canClick as
                // it was.
                canClick = true;
            } else {
                Toast.makeText(ChangeCityActivity.this, "未获取到定位信息", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
