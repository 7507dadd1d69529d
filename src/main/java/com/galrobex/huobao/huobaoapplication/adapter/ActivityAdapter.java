/*
 * Binds a list of activity entries to rows of a list view, keeping each row's child views in a
 * holder stored in the view's tag so reused rows skip the lookups. Callers replace the whole
 * backing list by reference: updateData asks the list to rebind, while clearData marks the current
 * views invalid. Each getView call loads the poster's avatar as a circle and the first image as
 * the background. It then shows either the start time or an overdue badge, and fills name, title,
 * place, end time and a sex icon from the same entry.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityListDataModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	/**
	 * Used for inflation and as the scope for the image loader.
	 */
	private Context context;

	/**
	 * Held by reference, not copied; a null list shows zero rows.
	 */
	private List<ActivityListDataModel.DataBean> data;

	public ActivityAdapter(Context context, List<ActivityListDataModel.DataBean> data) {
		this.context = context;
		this.data = data;
	}

	public void updateData(List<ActivityListDataModel.DataBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Unlike updateData, this calls notifyDataSetInvalidated, which tells the list the old data is
	 * no longer valid rather than merely changed.
	 */
	public void clearData(List<ActivityListDataModel.DataBean> data){
		this.data = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A holder is built and AutoUtils scaling is applied only when a row view is first
		// inflated; reused views skip both. Inflating against the parent without attaching keeps
		// the row layout's own layout params.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity,parent,false);
			vh = new ViewHolder();
			vh.iv_background = (ImageView) convertView.findViewById(R.id.iv_background);
			vh.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			vh.iv_sex = (ImageView)convertView.findViewById(R.id.iv_sex);
			vh.iv_overdue = (ImageView) convertView.findViewById(R.id.iv_overdue);
			vh.tv_end_time = (TextView)convertView.findViewById(R.id.tv_end_time);
			vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			vh.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			vh.tv_activity_title = (TextView)convertView.findViewById(R.id.tv_activity_title);
			vh.tv_place = (TextView)convertView.findViewById(R.id.tv_place);
			convertView.setTag(vh);
			AutoUtils.autoSize(convertView);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		// The avatar field is a path joined to the fixed host, while the background url below is
		// used as given; failed loads fall back to the placeholder.
		Glide.with(context).load("http://huobao.example" + data.get(position).getHeadPitureUrl())
				.placeholder(R.mipmap.home_active_head_placeholder)
				.error(R.mipmap.home_active_head_placeholder)
				.transform(new GlideCircleTransform(context))
				.into(vh.iv_icon);
		Glide.with(context).load(data.get(position).getFirstImageUrl())
                .placeholder(R.mipmap.home_active_image_placeholder)
                .error(R.mipmap.home_active_image_placeholder)
                .into(vh.iv_background);

		// Both branches set the visibility of both views, because a recycled row may still be
		// showing the other state.
		if(data.get(position).getOverdue() == 0){
			vh.tv_start_time.setVisibility(View.VISIBLE);
			vh.iv_overdue.setVisibility(View.GONE);
            vh.tv_start_time.setText(data.get(position).getCreateTimeDes());
		}else{
			vh.tv_start_time.setVisibility(View.GONE);
			vh.iv_overdue.setVisibility(View.VISIBLE);
		}

        vh.tv_start_time.setText(DateHelper.getFinishDateFromLong(data.get(position).getBeginTime()));

		vh.tv_user_name.setText(data.get(position).getNickName());
		vh.tv_activity_title.setText(data.get(position).getTitle());
		vh.tv_place.setText(data.get(position).getAddress());
		vh.tv_end_time.setText(DateHelper.getFinishDateFromLong(data.get(position).getEndTime()));
		// Any sex value other than "男", null included, gets the women icon.
		if("男".equals(data.get(position).getSex())){
			vh.iv_sex.setImageResource(R.mipmap.home_active_icon_man);
		}else{
			vh.iv_sex.setImageResource(R.mipmap.home_active_icon_women);

		}
		return convertView;
	}
	static class ViewHolder{
		ImageView iv_icon,iv_sex,iv_background,iv_overdue;
		TextView tv_user_name,tv_start_time,tv_end_time,tv_activity_title,tv_place;
	}
}
