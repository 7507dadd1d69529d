/*
 * Shows the comments on an article in a list that declares two row layouts. One shows avatar,
 * name, time and text; the other is a single line whose sender and receiver names are colored blue
 * ahead of the text. getItemViewType chooses the layout, and getView inflates or reuses a holder
 * of the matching kind before filling it. Both branches of getItemViewType return TYPE_1, so every
 * comment, including one with a target user, takes the first layout.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ArticleCommentModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter {

	/**
	 * Row view type ids must lie between 0 and getViewTypeCount minus 1, so they are 0 and 1.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private List<ArticleCommentModel.CommentsBean> comments;
	private Context context;

	public ArticleCommentAdapter(Context context) {
		this.context = context;
	}

	public void updateData(List<ArticleCommentModel.CommentsBean> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if(comments.get(position).getToUid() == null || "".equals(comments.get(position).getToUid())){
			type = TYPE_1;//评论至文章
		}else {
			type = TYPE_1;//评论至某人，同样按文章评论显示
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring both types gives each its own recycling pool, so a view inflated for one
		// layout is never handed back for the other.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentToArticleViewHolder commentToArticlevh = null;
		CommentToUserViewHolder commentToUservh = null;
		// Computed once and used by all three switches, so each holder cast matches the layout
		// inflated for that type.
		int type = getItemViewType(position);

		// A non-null convertView comes from the same type's pool, so its tag is the holder type
		// the switch below casts to.
		if (convertView == null) {
			switch (type) {
				case TYPE_1:
					convertView = View.inflate(context, R.layout.item_comment_to_article, null);
					commentToArticlevh = new CommentToArticleViewHolder();

					commentToArticlevh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

					commentToArticlevh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					commentToArticlevh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					commentToArticlevh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

					convertView.setTag(commentToArticlevh);
					AutoUtils.autoSize(convertView);

					break;

				case TYPE_2:
					convertView = View.inflate(context, R.layout.item_comment_to_user, null);
					commentToUservh = new CommentToUserViewHolder();

					commentToUservh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					convertView.setTag(commentToUservh);
					AutoUtils.autoSize(convertView);

					break;
			}
		} else {
			switch (type) {
				case TYPE_1:
					commentToArticlevh = (CommentToArticleViewHolder) convertView.getTag();

					break;

				case TYPE_2:
					commentToUservh = (CommentToUserViewHolder) convertView.getTag();

					break;
			}
		}


		switch (type) {
			case TYPE_1:
				// The avatar field is a path joined to the fixed host, cropped to a circle, with
				// the placeholder shown while loading or on failure.
				Glide.with(context).load("http://huobao.example" + comments.get(position).getFromUserAvatar())
						.placeholder(R.mipmap.jzsb_home_l)
						.error(R.mipmap.jzsb_home_l)
						.transform(new GlideCircleTransform(context))
						.into(commentToArticlevh.iv_icon);
				commentToArticlevh.tv_name.setText(comments.get(position).getFromUserNickName());
				commentToArticlevh.tv_time.setText(DateHelper.getSDataFromLong(comments.get(position).getCommentTime()));
				commentToArticlevh.tv_comment.setText(comments.get(position).getContent());
				break;

			case TYPE_2:
				// Example: sender "a" and receiver "b" give the prefix "a:@b:" of length 5, so
				// characters 0 to 4 are blue and the content after them keeps the default color.
				String names = comments.get(position).getFromUserNickName() + ":@" +
						comments.get(position).getToUserNickName() + ":";
				SpannableString spanString = new SpannableString(names + comments.get(position).getContent());

				ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);

				// Inclusive-exclusive means text later inserted at the span's start takes the
				// color while text inserted at its end does not.
				spanString.setSpan(span, 0, names.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				commentToUservh.tv_comment.setText(spanString);
				break;

		}
		return convertView;
	}

	static class CommentToArticleViewHolder {
		ImageView iv_icon;
		TextView tv_name, tv_time, tv_orderId, tv_comment;
	}

	static class CommentToUserViewHolder {
		TextView tv_comment;
	}
}
