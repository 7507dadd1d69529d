/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK, then
 * finishes. A header view holds the located city and six hot-city labels. Below it is a
 * pinyin-sorted list filled from a city JSON list fetched with OkHttp; a side letter bar jumps
 * through that list and a search box filters it. The location client is started in initViews and
 * stopped in onDestroy, and its listener fills the local-city label and sets canClick, which gates
 * taps on that label. The adapter and SourceDateList stay null until the fetch succeeds, so the
 * letter bar and the filter do nothing before then.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class PostServiceSelectCityActivity extends AutoLayoutActivity {

    private ImageView iv_back;

    private ListView sortListView;
    private EditText et_Search;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    /**
     * Shared parser used both to file each city under a first letter and to match search text
     * against a city's pinyin.
     */
    private CharacterParser characterParser;
    /**
     * Built and sorted on the OkHttp callback thread, then assigned on the UI thread together
     * with the adapter.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private View headView;
    private Object dataFromInter;
    private TextView tv_localCity;
    private TextView hotCity1;
    private TextView hotCity2;
    private TextView hotCity3;
    private TextView hotCity4;
    private TextView hotCity5;
    private TextView hotCity6;
    private LinearLayout ll_headView;

    /**
     * Stays false until the location listener receives a non-null city, so a tap on the local-city
     * label before then returns nothing.
     */
    private boolean canClick = false;

    //全局变量
    public LocationClient mLocationClient = null;
    /**
     * Registered with mLocationClient in initViews before start is called.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_service_select_city);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initViews();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostServiceSelectCityActivity.this.finish();
            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter is created only after the city request succeeds, so touching a
                // letter before that does nothing.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no position was found for that letter, and the list is left
                // where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
                if (position != 0) {
                    // The enclosing check skips position 0, which is the header view added in
                    // initViews. List positions are therefore one ahead of adapter positions: a
                    // tap at position 5 returns adapter item 4.
                    Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                    intent.putExtra("city", ((SortModel) adapter.getItem(position - 1)).getName());
                    PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                    PostServiceSelectCityActivity.this.finish();
                }
            }
        });

        // Returns the displayed located city only once canClick is set. Before that, a tap is
        // ignored.
        tv_localCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                    intent.putExtra("city", tv_localCity.getText().toString());
                    PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                    PostServiceSelectCityActivity.this.finish();
                }
            }
        });

        // Each hot-city label returns its own displayed text as the city, with no further check.
        hotCity1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity1.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        hotCity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity2.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        hotCity3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity3.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        hotCity4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity4.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        hotCity5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity5.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        hotCity6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PostServiceStep2Activity.class);
                intent.putExtra("city", hotCity6.getText().toString());
                PostServiceSelectCityActivity.this.setResult(RESULT_OK, intent);
                PostServiceSelectCityActivity.this.finish();
            }
        });

        // Every text change re-filters the list with the full current text, so clearing the box
        // brings back the full list and the header.
        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        et_Search = (EditText) findViewById(R.id.et_Search);
        // The header is inflated with no parent and added as the list's first row, so it scrolls
        // with the cities and shifts every item position by one.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.city_list_header, null);

        ll_headView = (LinearLayout) headView.findViewById(R.id.ll_headView);
        tv_localCity = (TextView) headView.findViewById(R.id.tv_localCity);
        hotCity1 = (TextView) headView.findViewById(R.id.tv_hotCity1);
        hotCity2 = (TextView) headView.findViewById(R.id.tv_hotCity2);
        hotCity3 = (TextView) headView.findViewById(R.id.tv_hotCity3);
        hotCity4 = (TextView) headView.findViewById(R.id.tv_hotCity4);
        hotCity5 = (TextView) headView.findViewById(R.id.tv_hotCity5);
        hotCity6 = (TextView) headView.findViewById(R.id.tv_hotCity6);
        sortListView.addHeaderView(headView);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        //设置右侧字母提示框
        sideBar.setTextView(dialog);

        // The listener is registered and the options applied before start, so fixes are delivered
        // to myListener with these settings.
        mLocationClient = new LocationClient(this);     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        setLocationOption();
        mLocationClient.start();

        // The fetch is started after the location client; the two results can arrive in either
        // order and update separate views.
        initDataFromInter();
    }

    private void initDataFromInter() {
        Request.Builder requestBuilder;
        //创建一个Client
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个请求
        requestBuilder = new Request.Builder().url("http://service.example/api/city/info");
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);


        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so view work is posted with runOnUiThread. A
        // failed request shows the failure toast and the list stays empty.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status equal to Constants.NET_SUCCESS is parsed; any other code closes
                // the response and shows the failure toast.
                if (response.code() == Constants.NET_SUCCESS) {

                    Gson gson = new Gson();
                    // string() reads the whole body into memory and consumes it.
                    CitysModel citysModel = gson.fromJson(response.body().string(), CitysModel.class);
                    List<CitysModel.CitysBean> cities = citysModel.getCitys();
                    // 根据a-z进行排序源数据
                    final List<SortModel> sortedList = filledData(cities);
                    // Sorting is done here on the worker thread, so only the finished list is
                    // handed to the UI thread.
                    Collections.sort(sortedList, pinyinComparator);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both fields are assigned in the same UI-thread step. The null checks
                            // in the letter bar and the filter then see the list and adapter
                            // become available together.
                            SourceDateList = sortedList;
                            adapter = new SortAdapter(getApplicationContext(), SourceDateList);
                            sortListView.setAdapter(adapter);
                        }
                    });

                } else {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<CitysModel.CitysBean> cities) {
        // Builds one SortModel per city in the order received; the caller sorts the result
        // afterwards.
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < cities.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(cities.get(i).getCityName().toString());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(cities.get(i).getCityName().toString());
            // Only the first character of the pinyin is kept, upper-cased. For example, a pinyin
            // of "beijing" gives "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // A first character outside A to Z, such as a digit, is filed under "#".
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
        // Nothing is filtered until the city list has loaded.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            //当没有搜索的时候，显示头部的布局
            ll_headView.setVisibility(View.VISIBLE);
            // With an empty query the source list itself is used rather than a new list, and the
            // header with local and hot cities is shown again.
            filterDateList = SourceDateList;
        } else {
            // Any query hides the header so only matching cities remain visible.
            ll_headView.setVisibility(View.GONE);
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A city matches if the query appears anywhere in its name or if its pinyin starts
                // with the query. For example, the query 京 matches 北京 through indexOf.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The filtered list was re-sorted by pinyin just above. In the empty-query case that sorts
        // SourceDateList itself in place.
        adapter.updateListView(filterDateList);
    }

    /**
     * 实现定位sdk接口
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //取定位所在城市，去掉末尾的"市"
            if (location.getCity() != null) {
                // When the city name ends in 市, that last character is dropped, so 北京市 shows as
                // 北京; other names are shown unchanged.
                if ("市".equals(String.valueOf(location.getCity().charAt(location.getCity().length() - 1)))) {
                    tv_localCity.setText(location.getCity().substring(0, location.getCity().length() - 1));
                } else
                    tv_localCity.setText(location.getCity());
                // Enabling taps only here means the local-city label returns a located name rather
                // than its initial text.
                canClick = true;
            } else {
                // A null city leaves canClick unchanged and only shows a toast.
                Toast.makeText(getApplicationContext(), "未获取到定位信息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops the location client before super.onDestroy, so the listener stops receiving updates
     * once the activity is going away.
     */
    @Override
    public void onDestroy() {
        //退出时销毁定位
        mLocationClient.stop();
        super.onDestroy();
    }

    //设置定位相关
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);    //打开gps
        option.setServiceName("com.baidu.location.f");
        // Address details are needed for location.getCity() in the listener.
        option.setAddrType("all");  //返回的定位结果包含地址信息
        option.setPriority(LocationClientOption.NetWorkFirst);  //设置网络定位优先
        option.setPriority(LocationClientOption.GpsFirst);  //设置玩gps定位优先
        option.disableCache(true);  //禁止启用缓存定位
        mLocationClient.setLocOption(option);
    }

}
