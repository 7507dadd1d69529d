/*
 * Shows the reviews a given user has received, fetched with GET requests in pages of 15 as the
 * list scrolls. onCreateView reads the user id, binds the adapter to a list that grows in place,
 * adds the scroll listener and triggers the first load. isLoading prevents a second request while
 * one is in flight. Each non-empty page is appended and start is advanced. A non-zero return code
 * or a non-success status only clears isLoading.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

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
import com.galrobex.huobao.huobaoapplication.adapter.HisCommentRCAdapter;
import com.galrobex.huobao.huobaoapplication.model.HisCommentModel;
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
 * Ta收到的评论
 */
public class HisCommentFragment extends Fragment {
    private RecyclerView rv_comment;
    private LinearLayoutManager layoutManager;
    /**
     * Static page size, shared by every instance and also used as the step for start.
     */
    private static int limits = 15;
    private int start = 0;
    private String userId;
    /**
     * Shared with the adapter by reference and only ever appended to.
     */
    private List<HisCommentModel.EvaluationContentsBean> commentTotalData = new ArrayList<>();
    private boolean isLoading;
    private HisCommentRCAdapter hisCommentRCAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_his_service, container, false);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        initView(view);
        setListener();
        // Set before the first request so an early scroll cannot fire a duplicate load.
        isLoading = true;
        getCommentData();
        return view;
    }

    public static HisCommentFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        HisCommentFragment fragment = new HisCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        rv_comment = (RecyclerView) view.findViewById(R.id.rv_service);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_comment.setLayoutManager(layoutManager);
        hisCommentRCAdapter = new HisCommentRCAdapter(getActivity(), commentTotalData);
        rv_comment.setAdapter(hisCommentRCAdapter);
        hisCommentRCAdapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot, null));
        hisCommentRCAdapter.setFootVisible(false);
    }

    private void setListener() {
        rv_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested once the last item shows: with 15 comments, index 14
                // + 1 equals the count of 15.
                if (layoutManager.findLastVisibleItemPosition() + 1 == hisCommentRCAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    getCommentData();
                }
            }
        });
    }

    private void getCommentData() {
        Request request = new Request.Builder()
                .url(String.format("http://service.example/api/homepage/evaluations/%s?page=%s&limits=%s", userId, start, limits))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the worker thread. string() closes the response,
                // so only a failed status needs the explicit close.
                final HisCommentModel hisCommentModel = response.code() == Constants.NET_SUCCESS
                        ? new Gson().fromJson(response.body().string(), HisCommentModel.class) : null;
                if (response.code() != Constants.NET_SUCCESS) response.close();
                // When the fragment has no activity, the result is discarded without touching
                // isLoading.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hisCommentModel == null || hisCommentModel.getRetCode() != 0) {
                            isLoading = false;
                            return;
                        }
                        List<HisCommentModel.EvaluationContentsBean> list = hisCommentModel.getEvaluationContents();
                        // An empty page keeps isLoading true, so scrolling stops requesting. The
                        // footer is shown only if some comments were already loaded.
                        if (list != null && list.size() != 0) {
                            commentTotalData.addAll(list);
                            start += limits;
                            isLoading = false;
                            hisCommentRCAdapter.setFootVisible(false);
                        } else if (start != 0) {
                            // 没有更多了：显示底部，不再加载
                            hisCommentRCAdapter.setFootVisible(true);
                        }
                        // The full accumulated list goes back to the adapter on every successful
                        // response, empty or not.
                        hisCommentRCAdapter.updateData(commentTotalData);
                    }
                });
            }
        });
    }
}
