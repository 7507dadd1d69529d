/*
 * Shows a given user's currently valid demands, paged from the server as the list scrolls, and
 * opens the demand detail screen for a tapped row. onCreateView reads the user id, hooks an
 * adapter to a list that is grown in place, registers the click and scroll listeners and starts
 * loading. isLoading keeps requests from overlapping. start is the offset of the next page and
 * moves by limits after every non-empty page.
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
import com.galrobex.huobao.huobaoapplication.activity.DemandDetailActivity;
import com.galrobex.huobao.huobaoapplication.adapter.HisDemandRCAdapter;
import com.galrobex.huobao.huobaoapplication.model.HisDemandsModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ta的需求
 */
public class HisDemandFragment extends Fragment {
    private RecyclerView rv_demand;
    private LinearLayoutManager layoutManager;
    /**
     * Static page size of 15, also the amount start moves after each non-empty page.
     */
    private static int limits = 15;
    private int start = 0;
    private String userId;
    /**
     * Shared with the adapter by reference, so click positions map straight onto it.
     */
    private List<HisDemandsModel.ListDemandBean> demandTotalData = new ArrayList<>();
    private boolean isLoading;
    private HisDemandRCAdapter hisDemandRCAdapter;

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
        getDemandData();
        return view;
    }

    public static HisDemandFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        HisDemandFragment fragment = new HisDemandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        rv_demand = (RecyclerView) view.findViewById(R.id.rv_service);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_demand.setLayoutManager(layoutManager);
        hisDemandRCAdapter = new HisDemandRCAdapter(getActivity(), demandTotalData);
        rv_demand.setAdapter(hisDemandRCAdapter);
        hisDemandRCAdapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot, null));
        hisDemandRCAdapter.setFootVisible(false);
    }

    private void setListener() {
        hisDemandRCAdapter.setOnItemClickListener(new HisDemandRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(getActivity(), DemandDetailActivity.class);
                i.putExtra("from", "HisHomePageActivity");
                // The whole demand bean travels in the intent, so its type must be Serializable or
                // Parcelable for putExtra to accept it. The from extra carries the text
                // HisHomePageActivity.
                i.putExtra("demandInfo", demandTotalData.get(position));
                // If a DemandDetailActivity is already in the task, the activities above it are
                // cleared instead of another copy being stacked on top of them.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        rv_demand.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 15 demands loaded, a last visible index of 14 gives 14 + 1 == 15 and
                // requests the next page when no load is in progress.
                if (layoutManager.findLastVisibleItemPosition() + 1 == hisDemandRCAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    getDemandData();
                }
            }
        });
    }

    private void getDemandData() {
        Request request = new Request.Builder()
                .url(String.format("http://service.example/api/user/%s/demands/valid/?start=%d&limits=%d", userId, start, limits))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on the worker thread. string() closes the body, so only a non-success
                // response is closed explicitly.
                final HisDemandsModel hisDemandsModel = response.code() == Constants.NET_SUCCESS
                        ? new Gson().fromJson(response.body().string(), HisDemandsModel.class) : null;
                if (response.code() != Constants.NET_SUCCESS) response.close();
                // Without an activity, the result is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hisDemandsModel == null || hisDemandsModel.getRetCode() != 0) {
                            isLoading = false;
                            return;
                        }
                        List<HisDemandsModel.ListDemandBean> list = hisDemandsModel.getListDemand();
                        // A non-empty page is appended and start is advanced. An empty page leaves
                        // isLoading set, which ends further loads, and shows the footer only when
                        // earlier pages exist.
                        if (list != null && list.size() != 0) {
                            demandTotalData.addAll(list);
                            start += limits;
                            isLoading = false;
                            hisDemandRCAdapter.setFootVisible(false);
                        } else if (start != 0) {
                            // 没有更多了：显示底部，不再加载
                            hisDemandRCAdapter.setFootVisible(true);
                        }
                        hisDemandRCAdapter.updateData(demandTotalData);
                    }
                });
            }
        });
    }
}
