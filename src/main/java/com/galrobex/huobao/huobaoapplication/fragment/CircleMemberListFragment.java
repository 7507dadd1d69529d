/*
 * Shows the members of one circle in a RecyclerView, fetched page by page as the user scrolls.
 * onCreateView reads the circle id, wires the adapter and scroll listener, then starts the first
 * request. Each good response is appended to one shared list, advances the offset and hands the
 * list back to the adapter. isLoading is the only guard against overlapping requests: it is set
 * before every request, cleared on failure or when a page arrives, and left set once the server
 * returns an empty page.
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
import com.galrobex.huobao.huobaoapplication.adapter.CircleMemberAdapter;
import com.galrobex.huobao.huobaoapplication.model.CircleMemberModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 圈子成员（点头像进入其主页，见 CircleMemberAdapter）
 */
public class CircleMemberListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * limits is the page size sent to the server and also the step added to start after each
     * non-empty page. circle_id stays 0 when no arguments were set.
     */
    private int limits = 20, circle_id;
    private int start = 0;
    /**
     * The same list object is given to the adapter and grown in place, so it holds every member
     * loaded so far.
     */
    private List<CircleMemberModel.Users> circleMemberModels = new ArrayList<>();
    private boolean isLoading;
    private CircleMemberAdapter circleMemberAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_article_list, container, false);
        if (getArguments() != null) {
            circle_id = getArguments().getInt("circle_id");
        }
        initView(view);
        setListener();
        // Raised before the first request so that a scroll event during that load cannot start a
        // second one.
        isLoading = true;
        getMemberListData();
        return view;
    }

    public static CircleMemberListFragment newInstance(int circle_id) {
        Bundle args = new Bundle();
        args.putInt("circle_id", circle_id);
        CircleMemberListFragment fragment = new CircleMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        circleMemberAdapter = new CircleMemberAdapter(getActivity(), circleMemberModels);
        mRecyclerView.setAdapter(circleMemberAdapter);
        circleMemberAdapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot, null));
        circleMemberAdapter.setFootVisible(false);
    }

    private void setListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once the last item is visible: with 20 items, a last visible
                // index of 19 gives 19 + 1 == 20. The check runs on every scroll state change, so
                // isLoading is what keeps it from firing twice.
                if (layoutManager.findLastVisibleItemPosition() + 1 == circleMemberAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    getMemberListData();
                }
            }
        });
    }

    private void getMemberListData() {
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getActivity()))
                .url(String.format("https://api.service.example/api/circle/%s/users?start=%s&limits=%s", circle_id, start, limits))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's worker thread. string() also closes the
                // response, so only a non-success response needs the explicit close below.
                final CircleMemberModel circleMemberModel = response.code() == Constants.NET_SUCCESS
                        ? new Gson().fromJson(response.body().string(), CircleMemberModel.class) : null;
                if (response.code() != Constants.NET_SUCCESS) response.close();
                // A detached fragment has no activity, so the result is dropped and isLoading is
                // left as it was.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (circleMemberModel == null || circleMemberModel.getRetCode() != 0) {
                            isLoading = false;
                            return;
                        }
                        List<CircleMemberModel.Users> list = circleMemberModel.getUsers();
                        // After a non-empty page, for example 20 members at start 0, start becomes
                        // 20 for the next request. An empty page leaves isLoading set, so no
                        // further scroll loads happen. The footer shows only if earlier pages were
                        // loaded.
                        if (list != null && list.size() != 0) {
                            circleMemberModels.addAll(list);
                            start += limits;
                            isLoading = false;
                            circleMemberAdapter.setFootVisible(false);
                        } else if (start != 0) {
                            // 没有更多了：显示底部，不再加载
                            circleMemberAdapter.setFootVisible(true);
                        }
                        circleMemberAdapter.updateData(circleMemberModels);
                    }
                });
            }
        });
    }
}
