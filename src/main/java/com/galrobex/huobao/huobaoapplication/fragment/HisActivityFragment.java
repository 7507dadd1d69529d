/*
 * Shows the activities a given user started, loaded in pages from a POST endpoint as the list
 * scrolls, and opens an activity's detail page on tap. onCreateView reads the user id, builds the
 * adapter over a list that keeps growing, registers the click and scroll listeners and starts the
 * first load. isLoading blocks overlapping requests. start is the offset of the next page and
 * moves forward by limits after each non-empty page.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.ActivityDetailREActivity;
import com.galrobex.huobao.huobaoapplication.adapter.HisActivityRCAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyActivityModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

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

/**
 * Ta发起的活动
 */
public class HisActivityFragment extends Fragment {
    private RecyclerView rv_activity;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so the page size of 15 is shared by every instance of this fragment.
     */
    private static int limits = 15;
    private int start = 0;
    private String userId;
    /**
     * Shared with the adapter by reference. The positions passed to the click listener index into
     * this list.
     */
    private List<MyActivityModel.DataBean> activityTotalData = new ArrayList<>();
    private boolean isLoading;
    private HisActivityRCAdapter hisActivityRCAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_his_service, container, false);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        initView(view);
        setListener();
        isLoading = true;
        getActivityData();
        return view;
    }

    public static HisActivityFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        HisActivityFragment fragment = new HisActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        rv_activity = (RecyclerView) view.findViewById(R.id.rv_service);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_activity.setLayoutManager(layoutManager);
        hisActivityRCAdapter = new HisActivityRCAdapter(getActivity(), activityTotalData);
        rv_activity.setAdapter(hisActivityRCAdapter);
        hisActivityRCAdapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot, null));
        hisActivityRCAdapter.setFootVisible(false);
    }

    private void setListener() {
        hisActivityRCAdapter.setOnItemClickListener(new HisActivityRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(getActivity(), ActivityDetailREActivity.class);
                // Only the id of the tapped activity travels in the intent, under the key
                // activityId.
                i.putExtra("activityId", activityTotalData.get(position).getId());
                startActivity(i);
            }
        });
        rv_activity.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 15 items loaded, a last visible index of 14 gives 14 + 1 == 15 and starts
                // the next page, unless a request is still running.
                if (layoutManager.findLastVisibleItemPosition() + 1 == hisActivityRCAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    getActivityData();
                }
            }
        });
    }

    private void getActivityData() {
        // The range is sent as a start and end number. The first request asks for 0 to 15 and the
        // next for 15 to 30, since start grows by limits after each non-empty page. A type of 0
        // selects activities the user started.
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("type", "0")//0 发起的
                .add("startNumber", String.valueOf(start))
                .add("endNumber", String.valueOf(start + limits))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getActivity()))
                .url("https://service.example/hb/activity/selectMyCenterActivity")
                .post(body)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on the worker thread. Reading the body closes the response, so only a
                // non-success response is closed by hand.
                final MyActivityModel myActivityModel = response.code() == Constants.NET_SUCCESS
                        ? new Gson().fromJson(response.body().string(), MyActivityModel.class) : null;
                if (response.code() != Constants.NET_SUCCESS) response.close();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a null model, which comes from a non-success status, counts as a
                        // failure here. No return code is checked.
                        if (myActivityModel == null) {
                            isLoading = false;
                            return;
                        }
                        List<MyActivityModel.DataBean> list = myActivityModel.getData();
                        // An empty page leaves isLoading set, which stops further loads. The
                        // footer appears only when earlier pages exist, so an empty first page
                        // shows neither items nor footer.
                        if (list != null && list.size() != 0) {
                            activityTotalData.addAll(list);
                            start += limits;
                            isLoading = false;
                            hisActivityRCAdapter.setFootVisible(false);
                        } else if (start != 0) {
                            // 没有更多了：显示底部，不再加载
                            hisActivityRCAdapter.setFootVisible(true);
                        }
                        // The adapter is handed the whole accumulated list each time, not just the
                        // new page.
                        hisActivityRCAdapter.updateData(activityTotalData);
                    }
                });
            }
        });
    }
}
