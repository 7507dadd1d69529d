/*
 * Shows the users the current user follows as rows with a round avatar, a sex icon, a nickname and
 * a description. updateDataChanged swaps in a new list by reference and redraws; until then an
 * empty list shows nothing. Avatars are loaded with Picasso and cropped round by an inline
 * transformation. The sex icon's visibility and the description are set on every bind, so recycled
 * rows show the current user's values.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.AttentionModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Starts empty rather than null; a null list passed to updateDataChanged still gives zero rows
	 * through getCount.
	 */
	private List<AttentionModel.AttentionsBean> attentionList = new ArrayList<AttentionModel.AttentionsBean>();

	public AttentionAdapter(Context context) {

		this.context = context;
	}

	@Override
	public int getCount() {
		return attentionList!=null?attentionList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return attentionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateDataChanged(List<AttentionModel.AttentionsBean> attentionList){
		this.attentionList = attentionList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null){
			convertView =  View.inflate(context, R.layout.item_attention, null);
			vh = new ViewHolder();
			vh.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			vh.iv_sex = (ImageView)convertView.findViewById(R.id.iv_sex);
			vh.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			vh.tv_description = (TextView)convertView.findViewById(R.id.tv_description);
			convertView.setTag(vh);
			AutoUtils.autoSize(convertView);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}



		Picasso.with(context).load( "http://huobao.example"+ attentionList.get(position).getAvtarUrl())
				.placeholder(R.mipmap.touxiang_home_not)
				.error(R.mipmap.touxiang_home_not)
				.transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						// Picasso expects a transformation to recycle the source when it returns a
						// new bitmap, and not to recycle it when it returns the same object.
						Bitmap result = ImageUtils.getRoundBitmap(source);
						if (result != source) {
							source.recycle();
						}
						return result;
					}

					@Override public String key() {
						// Picasso includes this key in its cache key, so rounded avatars are
						// cached apart from untransformed images of the same URL; any other
						// transformation using the same key would share those entries.
						return "change";
					}
				})
				.into(vh.iv_icon);
		// "男" and "女" show their icons; any other value, null included, hides the icon.
		if("男".equals(attentionList.get(position).getSex())){
			vh.iv_sex.setVisibility(View.VISIBLE);
			vh.iv_sex.setImageResource(R.mipmap.man_all);
		}else if("女".equals(attentionList.get(position).getSex())){
			vh.iv_sex.setVisibility(View.VISIBLE);
			vh.iv_sex.setImageResource(R.mipmap.women_all);
		}else{
			vh.iv_sex.setVisibility(View.GONE);
		}
		vh.tv_nickname.setText(attentionList.get(position).getNickName());

		// A null description is shown as empty text.
		if(attentionList.get(position).getDescription()!=null){
			vh.tv_description.setText(attentionList.get(position).getDescription());
		}else{
			vh.tv_description.setText("");
		}
		return convertView;
	}

	static class ViewHolder{
		ImageView iv_icon;
		ImageView iv_sex;
		TextView tv_nickname;
		TextView tv_description;
	}
}
