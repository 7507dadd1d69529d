/*
 * Main screen with four bottom tabs that switch between fragments held in a fixed array, plus a
 * circle button. The circle button opens MyCircleActivity when the user is logged in and the login
 * screen otherwise. showFragment adds each fragment the first time it is shown, with its index as
 * tag, shows the selected one, hides the rest and recolors the tab labels. On recreation the array
 * is refilled from fragments the manager restored under those tags. It also starts a location
 * lookup that saves latitude, longitude and city to the myLocation preferences and stops once a
 * city is found.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.fragment.ActivityFragment;
import com.galrobex.huobao.huobaoapplication.fragment.DemandFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HomePageREFragment;
import com.galrobex.huobao.huobaoapplication.fragment.MineFragment;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 主界面：底部四个标签（首页、需求、活动、我的）和圈子入口，并把定位写入 myLocation。
 * 选城市的结果由 HomePageREFragment 自己 startActivityForResult，支持库会直接交给它。
 */
public class YYHomeMainActivity extends AutoLayoutActivity {
    private TextView[] tabs;
    /**
     * The index order must match the tabs array built in initView, and each index doubles as that
     * fragment's tag.
     */
    private Fragment[] fragments = {new HomePageREFragment(), new DemandFragment(), new ActivityFragment(), new MineFragment()};
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        //重建时取回系统恢复的标签页
        if (savedInstanceState != null) {
            // Without this, new instances would be added on top of the restored ones, leaving
            // duplicate fragments stacked in fl_content.
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
        }
        initView();
        setListener();
        // Always starts on the first tab, even after recreation.
        showFragment(0);
        initLocation();
    }

    private void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_home), (TextView) findViewById(R.id.tv_demand),
                (TextView) findViewById(R.id.tv_activity), (TextView) findViewById(R.id.tv_mine)};
    }

    private void setListener() {
        findViewById(R.id.tv_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YYHomeMainActivity.this,
                        YYUtils.isLogged(YYHomeMainActivity.this) ? MyCircleActivity.class : YYLoginActivity.class));
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each listener keeps its own tab number.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(index);
                }
            });
        }
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // Fragments are added only on first display and are then just shown or hidden, so
                // each keeps its state across tab switches.
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.fl_content, fragments[i], String.valueOf(i));
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            // Tab colors are set in the same loop, so tabs and fragments must have the same
            // length.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.app_color : R.color.tab_word_unselected));
        }
        transaction.commit();
    }

    //定位一次，保存经纬度和城市
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                String city = location.getCity();
                // Results without a city are ignored, and the client keeps running until one
                // arrives.
                if (city != null) {
                    SharedPreferences.Editor editor = getSharedPreferences("myLocation", MODE_PRIVATE).edit();
                    editor.putString("latitude", String.valueOf(location.getLatitude()));
                    editor.putString("longitude", String.valueOf(location.getLongitude()));
                    // A trailing 市 is removed so the stored name is the bare city name: a
                    // three-character name ending in 市 keeps its first two characters.
                    editor.putString("city", city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
                    editor.commit();
                    mLocationClient.stop();
                }
            }
        });
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the client in case no city ever arrived. After a successful lookup it has already
        // been stopped in the listener.
        mLocationClient.stop();
        super.onDestroy();
    }
}
