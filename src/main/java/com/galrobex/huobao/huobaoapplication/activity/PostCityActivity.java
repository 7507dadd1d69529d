/*
 * Lets the user pick a city and hands it back to the calling screen as the "city" extra with
 * RESULT_OK. initViews builds the list header, starts location tracking and fires an asynchronous
 * request for the city list. When the response arrives, the cities become SortModel entries tagged
 * with a first letter, are sorted and are bound to a new SortAdapter below a header holding the
 * located city and six hot cities. Until then the adapter is null, so sidebar jumps and search
 * filtering do nothing. The located city can only be chosen once the location callback has set
 * canClick.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostCityActivity extends AutoLayoutActivity {

	private ImageView iv_back;
	private TextView dialog;
	private SideBar sideBar;
	private ListView sortListView;
	private EditText et_Search;

	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;

	private View headView;
	private LinearLayout ll_headView;
	private LinearLayout ll_allCity;
	private TextView tv_localCity;
	private TextView hotCity1;
	private TextView hotCity2;
	private TextView hotCity3;
	private TextView hotCity4;
	private TextView hotCity5;
	private TextView hotCity6;
	private TextView tv_allCity_d;
	private Object dataFromInter;
	
	/**
	 * Stays false until onReceiveLocation has shown a real city name, so tapping the placeholder
	 * text in tv_localCity returns nothing.
	 */
	private boolean canClick = false;
	
	/**
	 * Created and started in initViews and stopped in onDestroy; myListener receives every
	 * location result.
	 */
	public LocationClient mLocationClient  =  null;
	public MyLocationListenner myListener  =  new MyLocationListenner();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_city);
		YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
		initViews();
		setListener();
	}
	
	private void setListener() {
		// 返回按钮
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 侧面字母导航设置监听事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The sidebar can be touched before the network response has created the adapter.
				if (adapter == null) {
					return;
				}
				// 根据字母首位置显示该字母所在item
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no city in the adapter has that letter, so the list keeps its position.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		//listview点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is the header view added in initViews, so city rows start at 1;
				// position-1 indexes the adapter's own list, e.g. tapping row 3 returns the
				// adapter's item 2.
				if(position!=0){
					Intent intent = new Intent(PostCityActivity.this,
							EditMyServiceActivity.class);
					intent.putExtra("city", ((SortModel) adapter.getItem(position-1)).getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		//定位城市及热门城市选择
		tv_localCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the click while the header still shows its layout placeholder instead of
				// a located city.
				if(canClick){
					Intent intent = new Intent(PostCityActivity.this,
							EditMyServiceActivity.class);
					intent.putExtra("city", tv_localCity.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// Each hot city returns whatever text its header TextView shows, so these names come from
		// the header layout and not from the network list.
		hotCity1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity1.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		hotCity2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity2.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		hotCity3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity3.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		hotCity4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity4.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		hotCity5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity5.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		hotCity6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostCityActivity.this,
						EditMyServiceActivity.class);
				intent.putExtra("city", hotCity6.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		et_Search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including deleting back to an empty box, which brings back
				// the full list and the header.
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
		// 返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// 首字母
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		et_Search = (EditText) findViewById(R.id.et_Search);

		// head-view
		headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.city_list_header, null);
		// This inner layout, not the whole header view, is hidden while a search is active.
		ll_headView = (LinearLayout) headView.findViewById(R.id.ll_headView);
		tv_localCity = (TextView) headView.findViewById(R.id.tv_localCity);
		hotCity1 = (TextView) headView.findViewById(R.id.tv_hotCity1);
		hotCity2 = (TextView) headView.findViewById(R.id.tv_hotCity2);
		hotCity3 = (TextView) headView.findViewById(R.id.tv_hotCity3);
		hotCity4 = (TextView) headView.findViewById(R.id.tv_hotCity4);
		hotCity5 = (TextView) headView.findViewById(R.id.tv_hotCity5);
		hotCity6 = (TextView) headView.findViewById(R.id.tv_hotCity6);
		// The header is added before any adapter is set; it shifts every list position by one,
		// which onItemClick corrects for.
		sortListView.addHeaderView(headView);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// The sidebar shows the currently touched letter in this overlay view.
		sideBar.setTextView(dialog);
		//加载定位
		mLocationClient = new LocationClient(this); //声明LocationClient类
		// The listener and the options are set before start so the first fix already uses them.
		mLocationClient.registerLocationListener( myListener ); //注册监听函数
        setLocationOption();//定位参数设置
		mLocationClient.start(); //开始定位

		// 从接口获取城市信息
		initDataFromInter();
	}
	
	//接口获取信息
		private void initDataFromInter() {
			// enqueue runs the request off the UI thread, and both callbacks arrive on a
			// background thread.
			OkHttpClient mOkHttpClient = new OkHttpClient();//生成客户端 
	        Request.Builder requestBuilder = new Request.Builder().url("http://city-service.example/api/city/info");//创建一个Request 
	        requestBuilder.method("GET",null); 
	        Request request = requestBuilder.build(); 
	        //创建一个Call
	        Call mcall= mOkHttpClient.newCall(request); 
	        //加入队列 异步操作
	        mcall.enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {// 请求失败时回调
					// Toasts must be shown from the UI thread, hence the hop.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {// UI线程
							Toast.makeText(PostCityActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
				@Override
				public void onResponse(Call call, Response response) 
						throws IOException {//请求成功时回调
					// 获得返回体
					if(response.code() == Constants.NET_SUCCESS){
						Gson gson = new Gson();
						// The body can be read only once; Gson maps the whole string into
						// CitysModel.
						CitysModel citysModel = gson.fromJson(response.body().string(), CitysModel.class);
						List<CitysModel.CitysBean> cities = citysModel.getCitys();
						SourceDateList = filledData(cities);//将list<cityModel>转换为list<SortModel>
						// Sorting happens on the background thread so the UI thread only builds
						// the adapter.
						Collections.sort(SourceDateList, pinyinComparator);// 根据a-z进行排序源数据 
						runOnUiThread(new Runnable(){
							@Override
							public void run() {// UI线程
								// The adapter holds SourceDateList, the same list that filterData
								// later reads and shows again when the search box is cleared.
								adapter = new SortAdapter(getApplicationContext(), SourceDateList);
								sortListView.setAdapter(adapter);
							}
						});
					}else{
						response.body().close();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {// UI线程
								Toast.makeText(PostCityActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}

	/**
	 * Builds one SortModel per city in input order, keeping the name and a single sort letter used
	 * for grouping and the sidebar.
	 */
	private List<SortModel> filledData(List<CitysModel.CitysBean> cities) {//将cityModel转换为SortMdel
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for (int i = 0; i < cities.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(cities.get(i).getCityName().toString());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(
					cities.get(i).getCityName().toString()).substring(0,1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Typing before the city list has loaded changes nothing.
		if (adapter == null) {
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			ll_headView.setVisibility(View.VISIBLE);
			// An empty query reuses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;//为空时显示全部数据
		} else {
			ll_headView.setVisibility(View.GONE);
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A city matches if its name contains the query anywhere or its spelling starts
				// with it, e.g. "bei" matches by spelling and any part of the Chinese name matches
				// by name.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	@Override  
    public void onDestroy() {  
        // Pairs with mLocationClient.start() in initViews.
        mLocationClient.stop(); //停止定位
        super.onDestroy();  
    }  
    
	public class  MyLocationListenner  implements BDLocationListener {  
        @Override  
        public void onReceiveLocation(BDLocation  location)  {  
        	// With no city the header keeps its placeholder and canClick stays false.
        	if (location.getCity()!= null){  
        		// A trailing 市 is dropped before display, so a name of n characters ending in 市
        		// shows its first n-1 characters; the shortened text is what a tap returns.
        		if ("市".equals(String.valueOf(location.getCity().charAt(location.getCity().length()-1)))) {
        			tv_localCity.setText(location.getCity().substring(0, location.getCity().length()-1));
                }else{
                	tv_localCity.setText(location.getCity());
                }
                canClick = true;
            } else {
            	Toast.makeText(PostCityActivity.this, "未获取到定位信息", Toast.LENGTH_SHORT).show();
            }  
        }  
    }
    
    private void setLocationOption(){  
        // Applied through setLocOption before start is called in initViews.
        LocationClientOption option  =  new LocationClientOption();  
        option.setOpenGps(true);//打开gps  
        option.setServiceName( "com.baidu.location.f"  );
        option.setAddrType("all");//返回的定位结果包含地址信息  
        option.setPriority(LocationClientOption. NetWorkFirst  );//设置网络定位优先  
        option.setPriority(LocationClientOption. GpsFirst  );  //设置GPS定位优先
        // Caching is turned off so the result comes from a new fix.
        option.disableCache( true  );//禁止启用缓存定位  
        mLocationClient.setLocOption(option);  
    }  

}
