/*
 * Lists top-level categories, each row showing an icon, the category name and an inner grid whose
 * adapter is supplied from outside. updateData must receive the categories and the grid adapters
 * in the same order, because row n uses element n of each. Tapping a row header opens the service
 * results when from is 1 or the demand results when from is 2. Either way it passes the category,
 * the marker "oneClass" and position 0.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.DemandClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.view.MyGridView;

import java.util.List;

public class AllClassiListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Parallel to tradeInfos; it needs at least as many elements, or binding a row throws.
	 */
	private List<AllClassiGridViewAdapter> gridViewAdapters;

	private List<TradeInfoModel> tradeInfos;
	private int onClass;
	private String title;

	private int from;

	public AllClassiListAdapter(Context context,int from) {
		this.context = context;
		this.from = from;
	}

	public void updateData(List<TradeInfoModel> tradeInfos,List<AllClassiGridViewAdapter> gridViewAdapters) {
		this.tradeInfos = tradeInfos;
		this.gridViewAdapters = gridViewAdapters;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before updateData is first called both lists are null and the list shows no rows.
		return tradeInfos != null ? tradeInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tradeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_all_classi_list, null);
			vh = new ViewHolder();
			vh.rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
			vh.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.gv_Tag = (MyGridView) convertView.findViewById(R.id.gv_Tag);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}


		vh.rl_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from == 1) {
					// The category id doubles as a one-based index, because the launch method
					// reads tradeInfos at id minus 1. A category with id 4 opens whatever element
					// sits at index 3, so this only finds the tapped category while ids run 1, 2,
					// 3 in list order.
					int onClass = tradeInfos.get(position).getId();
					toServiceClassifyResultActivity(context, onClass);
				}else if(from == 2){
					int onClass = tradeInfos.get(position).getId();
					toDemandClassifyResultActivity(context, onClass);
				}
			}
		});
		// The icon array is indexed by row position, so it needs an entry for every row.
		vh.iv_title.setImageResource(Constants.tagNewClassIconId[position]);

		vh.tv_title.setText(tradeInfos.get(position).getName());

		// Setting the adapter on each bind switches a recycled row's grid over to the current
		// category's sub-categories.
		vh.gv_Tag.setAdapter(gridViewAdapters.get(position));


		return convertView;
	}

	static class ViewHolder {
		ImageView iv_title;
		TextView tv_title;
		MyGridView gv_Tag;
		RelativeLayout rl_title;
	}

	/**
	 * 去详情页面
	 */
	private void toDemandClassifyResultActivity(Context context, int oneClassPosition) {
		TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition - 1);
		Intent intent = new Intent(context, DemandClassifyResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tradeInfoModel", tradeInfoModel);
		bundle.putString("type", "oneClass");
		// A fixed position 0 is sent because no sub-category was tapped on this path.
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 去详情页面
	 */
	private void toServiceClassifyResultActivity(Context context, int oneClassPosition) {
		TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition - 1);
		Intent intent = new Intent(context, ServiceClassifyResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tradeInfoModel", tradeInfoModel);
		bundle.putString("type", "oneClass");
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
