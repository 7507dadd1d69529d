/*
 * Shows one circle's articles in a RecyclerView, loaded twenty at a time from the circle article
 * API in the order named by order_type. onCreateView reads circle_id and order_type from the
 * arguments set by newInstance, starts the first request and builds the list. Scrolling to the
 * last item requests the next page. The isLoading flag stops the scroll listener from starting
 * another request while one is pending, and start advances by limits after each non-empty page.
 * Each reply is appended to articleListModels on the UI thread and pushed to the adapter; an empty
 * page shows the footer view instead.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.ArticleDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.adapter.CircleArticleAdapter;
import com.galrobex.huobao.huobaoapplication.model.ArticleListModel;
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

public class CircleArticleListFragment extends Fragment {
    private RecyclerView mRecyclerView;

    private LinearLayoutManager layoutManager;
    private CircleArticleAdapter circleArticleAdapter;
    /**
     * The adapter is built over this list. Replies are appended here, and the adapter is refreshed
     * through updateData.
     */
    private List<ArticleListModel.ContentsBean> articleListModels = new ArrayList<>();

    /**
     * start is the offset of the next page and limits the page size; circle_id comes from the
     * arguments and stays 0 without them.
     */
    private int start = 0,limits = 20,circle_id;
    private String order_type;
    /**
     * True while a request is pending. It is cleared on failure and after a non-empty page; an
     * empty page leaves it set, so the scroll listener requests nothing more.
     */
    private boolean isLoading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_article_list, container, false);
        if (getArguments() != null){
            circle_id = getArguments().getInt("circle_id");
            order_type = getArguments().getString("order_type");
        }
        // Set before the first fetch so a scroll event during it cannot start a second request.
        isLoading = true;
        // Runs before initView creates the adapter. The reply is handled through runOnUiThread
        // from an OkHttp thread, which queues it on the main thread behind this onCreateView call.
        getCircleListData();
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        circleArticleAdapter.setOnItemClickListener(new CircleArticleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening an article requires a login; otherwise the login screen is shown
                // instead.
                if (YYUtils.isLogged(getActivity())) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    // The article id is sent as a String extra along with the title and author
                    // nickname, all read from the clicked item at position.
                    intent.putExtra("article_id",String.valueOf(articleListModels.get(position).getArticle().getArticleId()));
                    intent.putExtra("article_title", articleListModels.get(position).getArticle().getTitle());
                    intent.putExtra("author_name", articleListModels.get(position).getAuthorNickName());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on every scroll state change. Example: if the adapter reports 21 items
                // and the last visible position is 20, then 20 + 1 == 21 and, unless a request is
                // pending, the next page is fetched.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition + 1 == circleArticleAdapter.getItemCount()) {
                    if (!isLoading) {
                        isLoading = true;
                        getCircleListData();
                    }
                }
            }
        });
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        circleArticleAdapter = new CircleArticleAdapter(getActivity() , articleListModels);
        mRecyclerView.setAdapter(circleArticleAdapter);
        // The footer starts hidden and is shown only when a page comes back empty.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot, null);
        circleArticleAdapter.setFooterView(footView);
        circleArticleAdapter.setFootVisible(false);

    }

    //获取圈子文章列表
    private void getCircleListData() {
        final Request.Builder requestBuilder = new Request
                .Builder()
                .url(String.format("https://api.service.example/api/circle/%s/articles/%s?start=%s&limits=%s",circle_id,order_type,start,limits));
        requestBuilder.method("GET",null);
        // The token is read when the request is built, so the header carries the current login
        // token.
        Request request = requestBuilder.header("Authorization","Bearer "+YYUtils.getLoginUserToken(getActivity())).build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cleared so that a later scroll retries from the same start offset, which is not
                // advanced on failure.
                isLoading = false;
                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    ArticleListModel articleListModel = gson.fromJson(response.body().string(), ArticleListModel.class);
                    // Only retCode 0 is treated as data; any other code leaves start, the list and
                    // the footer unchanged.
                    if (articleListModel.getRetCode() == 0){
                        List<ArticleListModel.ContentsBean> contents = articleListModel.getContents();
                        if (contents != null && contents.size() != 0){
                            // start moves on the worker thread before the items are added on the
                            // UI thread; after a first page of 20, the next request asks for
                            // start=20.
                            start += limits;
                            isLoading = false;
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        circleArticleAdapter.setFootVisible(false);
                                    }
                                });
                            }
                        }else {
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        circleArticleAdapter.setFootVisible(true);
                                    }
                                });
                            }
                        }
                        if (getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // contents may be null here; the guard still lets updateData
                                    // run without adding anything.
                                    if (contents != null) articleListModels.addAll(contents);
                                    circleArticleAdapter.updateData(articleListModels);
                                }
                            });
                        }
                    }
                }else {
                    // Closes the response on a non-success status, since its body is not read.
                    response.close();
                    isLoading = false;
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Expects circle_id as an int and order_type as a String in the bundle; onCreateView reads
     * both from getArguments.
     */
    public static CircleArticleListFragment newInstance(Bundle bundle){
        CircleArticleListFragment fmt = new CircleArticleListFragment();
        fmt.setArguments(bundle);
        return fmt;
    }
}
