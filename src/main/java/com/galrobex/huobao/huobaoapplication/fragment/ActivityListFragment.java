/*
 * Shows a pull-to-refresh list screen whose sort key comes from the argument bundle that
 * newInstance fills. onCreateView reads that key before building sample strings from it, and then
 * sets up the list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.ActivityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */

public class ActivityListFragment extends Fragment {
    private String sortKey;
    private PullToRefreshListView activity_list;
    private ActivityAdapter activityAdapter;
    private List<String> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View outerView = inflater.inflate(R.layout.fragment_activity_list, container, false);
        // Without arguments, sortKey stays null.
        if (getArguments() != null) {
            sortKey = getArguments().getString("sortKey");
        }
        initActivityData();
        initView(outerView);
        setListener();
        return outerView;
    }

    /**
     * The key is stored in the arguments bundle, which the fragment keeps when it is recreated,
     * rather than in a field.
     */
    public static ActivityListFragment newInstance(String sortKey) {
        Bundle bundle = new Bundle();
        bundle.putString("sortKey", sortKey);
        ActivityListFragment fragment = new ActivityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setListener() {
        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initView(View outerView) {
        activity_list = (PullToRefreshListView) outerView.findViewById(R.id.activity_list);
        ListView activityLV = activity_list.getRefreshableView();
        activityLV.setDivider(new ColorDrawable(Color.WHITE));
        activityLV.setDividerHeight(40);

        activityAdapter = new ActivityAdapter(getActivity(), null);
        activity_list.setAdapter(activityAdapter);
    }

    private void initActivityData() {
        // This produces 30 entries made of sortKey followed by an index: a key of "time" gives
        // "time0" through "time29".
        for (int i = 0; i < 30; i++) {
            data.add(sortKey + i);
        }
    }
}
