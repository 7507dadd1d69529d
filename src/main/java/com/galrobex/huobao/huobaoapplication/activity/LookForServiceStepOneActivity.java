/*
 * Runs the first step of a service search: keyword entry with per-user search history and
 * server-supplied hot keywords. History is stored as a JSON string list in the "dataInfo"
 * preferences under the userId key. getKeyList loads it at start and onDestroy writes it back,
 * with keyList as the single in-memory copy. Typing a query, or tapping a history or hot-keyword
 * label, opens LookForServiceStepTwoActivity with search_text. Searches typed or picked from
 * history are moved to the front of keyList, and the first 12 entries are redrawn. A touch outside
 * the focused EditText hides the soft keyboard.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HotKeyWordModel;
import com.galrobex.huobao.huobaoapplication.utils.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LookForServiceStepOneActivity extends YYBaseActivity {

    private ImageView iv_back;
    private EditText et_Search;
    private LinearLayout ll_delete_search_history;
    private FlowLayout mFlowLayout;
    private FlowLayout mFlowLayout2;
    private LayoutInflater mInflater;

    private List<String> strHistorys;
    private List<String> strRecommends;
    /**
     * Newest first and free of repeats as long as entries are only added through searchService.
     * Both initData and the delete handler depend on it.
     */
    private List<String> keyList;
    private SharedPreferences userDataSP;
    private SharedPreferences dataSP;
    private SharedPreferences.Editor editor;
    private OkHttpClient mOkHttpClient;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for_service_step_one);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        mOkHttpClient = new OkHttpClient();
        userDataSP = getSharedPreferences("loginUser", MODE_PRIVATE);
        // Users who are not logged in all share the history stored under the "unLogin" key.
        userId = userDataSP.getString("userId", "unLogin");
        dataSP = getSharedPreferences("dataInfo", MODE_PRIVATE);
        editor = dataSP.edit();
        // getKeyList must run before initData reads keyList, and mInflater must be set before
        // initData and initHotKeyWords inflate labels.
        getKeyList();
        mInflater = LayoutInflater.from(this);
        initView();
        // The request is asynchronous. Hot-keyword labels appear later, on the UI thread, once the
        // response arrives.
        getHotKeys();
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {

    }

    private void getKeyList() {
        keyList = new ArrayList<>();
        // A missing key leaves keyList as the empty list created above.
        String strJson = dataSP.getString(userId, null);
        if (strJson != null) {
            Gson gson = new Gson();
            keyList = gson.fromJson(strJson, new TypeToken<List<String>>() {
            }.getType());
            // After the delete handler stores an empty string, parsing it can give null, and this
            // check turns that into an empty list.
            if (keyList == null) {
                keyList = new ArrayList<>();
            }
        }
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_Search = (EditText) findViewById(R.id.et_Search);
        ll_delete_search_history = (LinearLayout) findViewById(R.id.ll_delete_search_history);
        mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        mFlowLayout2 = (FlowLayout) findViewById(R.id.id_flowlayout2);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ll_delete_search_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyList.clear();
                // This clears the stored copy at once. onDestroy later overwrites it with the JSON
                // of the now-empty keyList.
                editor.putString(userId, "");
                editor.commit();
                mFlowLayout.removeAllViews();
            }
        });
        //setOnEditorActionListener——加入到listener
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME search action or a hardware Enter key both start a search. For IME
                // actions the event can be null, which is why it is checked.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (et_Search.getText().toString() != null) {
                        Intent intent = new Intent(LookForServiceStepOneActivity.this, LookForServiceStepTwoActivity.class);
                        intent.putExtra("search_text", et_Search.getText().toString());
                        startActivity(intent);
                        // This records the typed text in history after StepTwo is launched;
                        // searchService ignores an empty key.
                        searchService();
                    }
                    // Returning true consumes the action, so the editor does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });
    }


    private void getHotKeys() {
        final Request.Builder requestBuilder = new Request.Builder().url(
                String.format("http://api.example/api/find/search/popular/keyword"));

        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                HotKeyWordModel hotKeyWordModel = gson.fromJson(response.body().string(), HotKeyWordModel.class);
                // A retCode of 0 means success. Any other code, and any network failure, leaves
                // the hot-keyword area empty.
                if (hotKeyWordModel.getRetCode() == 0) {
                    // The keywords come as one comma-separated string, so "a,b,c" becomes three
                    // labels.
                    final String[] hotKeyWords = hotKeyWordModel.getPopularKeyword().split(",");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initHotKeyWords(hotKeyWords);
                        }
                    });
                }


            }
        });
    }


    private void initHotKeyWords(String[] hotKeyWords) {
        for (int i = 0; i < hotKeyWords.length; i++) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.search_label_tv, mFlowLayout2, false);
            final TextView tv = (TextView) ll.findViewById(R.id.tv_search_label);
            tv.setText(hotKeyWords[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LookForServiceStepOneActivity.this, LookForServiceStepTwoActivity.class);
                    intent.putExtra("search_text", tv.getText().toString());
                    startActivity(intent);
                    // Unlike history labels, a hot keyword only fills the search box and is not
                    // added to history.
                    et_Search.setText(tv.getText().toString());
                }
            });
            mFlowLayout2.addView(ll);
        }
    }

    private void initData() {

        // At most 12 history labels are shown. With 20 stored entries only the 12 most recent
        // appear, but all 20 are kept and saved.
        for (int i = 0; i < (keyList.size() > 12 ? 12 : keyList.size()); i++) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.search_label_tv, mFlowLayout, false);
            final TextView tv = (TextView) ll.findViewById(R.id.tv_search_label);
            tv.setText(keyList.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LookForServiceStepOneActivity.this, LookForServiceStepTwoActivity.class);
                    intent.putExtra("search_text", tv.getText().toString());
                    startActivity(intent);
                    et_Search.setText(tv.getText().toString());
                    searchService();
                }
            });
            mFlowLayout.addView(ll);
        }
    }

    private void searchService() {
        // An empty key changes nothing. Otherwise any equal entry is removed before the key is put
        // at index 0, so [b, a, c] with key "a" becomes [a, b, c].
        String key = et_Search.getText().toString();
        if (!"".equals(key)) {
            for (int i = 0; i < keyList.size(); i++) {
                if (key.equals(keyList.get(i))) {
                    keyList.remove(i);
                    break;
                }
            }
            keyList.add(0, key);
            // Labels are rebuilt from scratch so their order matches the reordered keyList.
            mFlowLayout.removeAllViews();
            initData();
        }
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is always passed on to super, so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // This returns true only when an EditText has focus and the touch falls strictly outside
        // its bounds. Both the bounds and the event coordinates are relative to the window.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],top = location[1],bottom = top + v.getHeight(),right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        Gson gson = new Gson();
        // The whole list, including entries beyond the 12 shown, is saved under the current
        // userId.
        String strJson = gson.toJson(keyList);
        editor.putString(userId, strJson);
        editor.commit();
        super.onDestroy();
        removeMsgNoticeReceiver();
    }
}
