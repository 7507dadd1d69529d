/*
 * Shows one user's valid products in a paged RecyclerView, fetched over HTTP one offset at a time.
 * onCreateView reads the user id from the arguments, builds the list and its adapter, wires the
 * listeners, then requests the first page. Later pages are requested when scrolling settles with
 * the last row visible. The isLoading flag stops a second request from starting while one is
 * pending, and start advances by limits after each non-empty page. serviceTotalData is the one
 * list shared by the adapter and the click handler.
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
import com.galrobex.huobao.huobaoapplication.activity.ServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.adapter.HisServiceRCAdapter;
import com.galrobex.huobao.huobaoapplication.model.HisProductModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HisServiceFragment extends Fragment {
    private View view;
    private RecyclerView rv_service;
    private LinearLayoutManager layoutManager;
    /**
     * Page size. It is sent as the limits query parameter and added to start after each non-empty
     * page.
     */
    private static int limits=15;
    /**
     * Offset of the next page to request: 0, then 15, then 30, as non-empty pages arrive.
     */
    private int start=0;
    private String userId;
    /**
     * Backing list handed to the adapter in initView. Each page is appended to it on the UI
     * thread.
     */
    private List<HisProductModel.ListProductBean> serviceTotalData=new ArrayList<>();
    private OkHttpClient mOkHttpClient;
    /**
     * True while a page request is outstanding. The scroll listener only fetches when this is
     * false.
     */
    private boolean isLoading;
    private HisServiceRCAdapter hisServiceRCAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_his_service,container,false);
        if(getArguments()!=null){
            userId=getArguments().getString("userId");
        }
        mOkHttpClient=new OkHttpClient();
        initView(view);
        setListener();
        // Set before the first fetch, so a scroll event during that request does not start a
        // second one.
        isLoading=true;
        getServiceData();
        return view;
    }

    /**
     * Must run after initView, because it uses the adapter and RecyclerView built there.
     */
    private void setListener(){
        hisServiceRCAdapter.setOnItemClickListener(new HisServiceRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i=new Intent(getActivity(),ServiceDetailsActivity.class);
                i.putExtra("from","HisHomePageActivity");
                // position indexes serviceTotalData, the same list the adapter displays, so the
                // clicked row and the passed model match.
                i.putExtra("productInfo",serviceTotalData.get(position));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        rv_service.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on every scroll state change. For example, with an item count of 15,
                // settling at position 14 requests the page at the current start.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition + 1 == hisServiceRCAdapter.getItemCount()) {
                    if (!isLoading) {
                        isLoading=true;
                        getServiceData();
                    }
                }
            }
        });
    }
    /**
     * The framework recreates the fragment through this empty constructor, so per-instance data
     * travels in the arguments set by newInstance.
     */
    public HisServiceFragment(){

    }
    /**
     * Stores userId in the arguments Bundle, which onCreateView reads back.
     */
    public static HisServiceFragment newInstance(String userId){
        Bundle args=new Bundle();
        args.putString("userId",userId);
        HisServiceFragment fragment=new HisServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view){
        rv_service= (RecyclerView) view.findViewById(R.id.rv_service);
        layoutManager=new LinearLayoutManager(getActivity());
        rv_service.setLayoutManager(layoutManager);

        hisServiceRCAdapter=new HisServiceRCAdapter(getActivity(),serviceTotalData);
        rv_service.setAdapter(hisServiceRCAdapter);

        // The footer stays hidden until an empty page arrives after earlier pages.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_foot,null);
        hisServiceRCAdapter.setFooterView(footView);
        hisServiceRCAdapter.setFootVisible(false);

    }

    /**
     * Builds the URL from userId, start and limits; for example, start=30&limits=15 for the third
     * page. Callbacks run on an OkHttp background thread, so UI work goes through runOnUiThread
     * and is skipped when getActivity() is null.
     */
    private void getServiceData(){
        Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("http://service.example/api/user/%s/products/valid/?start=%d&limits=%d",userId,start,limits));
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing the flag lets a later scroll retry the same offset.
                isLoading=false;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==Constants.NET_SUCCESS){
                    Gson gson=new Gson();
                    HisProductModel hisProductModel=gson.fromJson(response.body().string(), HisProductModel.class);
                    if(hisProductModel.getRetCode()==0){//成功
                        // A non-empty page moves the offset forward and allows the next request.
                        // An empty page leaves start unchanged.
                        if(hisProductModel.getListProduct().size()!=0){
                            start+=limits;
                            isLoading=false;
                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hisServiceRCAdapter.setFootVisible(false);
                                    }
                                });
                            }
                        }else {
                            // An empty page after earlier pages shows the footer; an empty first
                            // page (start 0) does not. isLoading is not cleared on this path, so
                            // later scrolls request no more pages.
                            if(start!=0&&getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hisServiceRCAdapter.setFootVisible(true);
                                    }
                                });
                            }
                        }
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is appended on the UI thread, the same thread the
                                    // adapter reads it from.
                                    serviceTotalData.addAll(hisProductModel.getListProduct());
                                    hisServiceRCAdapter.updateData(serviceTotalData);
                                }
                            });
                        }
                    }else {
                        // A non-zero retCode appends nothing and clears the flag so a later scroll
                        // can retry.
                        isLoading=false;
                    }
                }else {
                    isLoading=false;
                    // Closes the body on this path, since body.string() on the success path is
                    // what reads and closes it there.
                    response.close();
                }
            }
        });
    }
}
