/*
 * Fills a grid with the sub-category names of one top-level category and opens a result screen
 * when a name is tapped. The from value picks the screen: 1 opens the service results, 2 the
 * demand results, and any other value makes the tap do nothing. Both targets receive the whole
 * top-level category object, the marker "subcatalog" and the tapped cell's grid position.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.DemandClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

public class AllClassiGridViewAdapter extends BaseAdapter {
	private Context context;

	private List<TradeInfoModel.SubcatalogListBean> subCatalogList;
	private List<TradeInfoModel> tradeInfos;
	/**
	 * One-based number of the top-level category; the launch methods read tradeInfos at oneClass
	 * minus 1, so 1 selects the first element.
	 */
	private int oneClass;
	private YYUtils.DataCallBack dataCallBack;
	private int from;
	public AllClassiGridViewAdapter(Context context,int oneClass, YYUtils.DataCallBack dataCallBack, List<TradeInfoModel.SubcatalogListBean> subCatalogList,List<TradeInfoModel> tradeInfos,int from) {
		this.context = context;
		this.oneClass = oneClass;
		this.dataCallBack = dataCallBack;
		this.subCatalogList = subCatalogList;
		this.tradeInfos = tradeInfos;
		this.from = from;
	}
	@Override
	public int getCount() {
		return subCatalogList != null ? subCatalogList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return subCatalogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null){
			// Inflated with no parent, so the layout params declared on the item's root are not
			// applied.
			convertView = View.inflate(context, R.layout.item_type_grid,null);
			vh = new ViewHolder();
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_type.setText(subCatalogList.get(position).getName());
		// A new listener is set on every bind so that a recycled view opens the sub-category of
		// its current position, captured through the final parameter.
		vh.tv_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(from == 1){
					toServiceClassifyResultActivity(context,oneClass,position);
				}else if(from == 2){
					toDemandClassifyResultActivity(context,oneClass,position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder{
		TextView tv_type;
	}

	/**
	 * 去详情页面
	 */
	private void toDemandClassifyResultActivity(Context context,int oneClassPosition,int position) {
		// Example: oneClass 3 and tapped cell 2 send tradeInfos element 2 with position 2. An
		// oneClass of 0 or above the list size throws IndexOutOfBoundsException.
		TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition-1);
		Intent intent = new Intent(context, DemandClassifyResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tradeInfoModel",tradeInfoModel);
		bundle.putString("type","subcatalog");
		bundle.putInt("position",position);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 去详情页面
	 */
	private void toServiceClassifyResultActivity(Context context,int oneClassPosition,int positon) {
		// Builds the same bundle as the demand path and differs only in the target activity.
		TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition-1);
		Intent intent = new Intent(context, ServiceClassifyResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tradeInfoModel",tradeInfoModel);
		bundle.putString("type","subcatalog");
		bundle.putInt("position",positon);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
