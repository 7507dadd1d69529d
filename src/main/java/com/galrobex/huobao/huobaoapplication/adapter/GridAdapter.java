/*
 * Drives the image grid of the publish page: one cell per picked image with a delete badge, plus a
 * trailing add tile while fewer than nine images are picked. updateData replaces the list by
 * reference, and a badge tap reports the cell's index through DeletePicCallBack, leaving removal
 * and refresh to the caller.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

//发布页的九宫格
public class GridAdapter extends BaseAdapter {
    private Context context;
    private YYUtils.DeletePicCallBack callBack;
    private LayoutInflater inflater;
    private List<String> mImgUrls;

    public GridAdapter(Context context, YYUtils.DeletePicCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(List<String> mImgUrls) {
        this.mImgUrls = mImgUrls;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list gives 1 (the add tile alone), nine images give 9 with no add tile, and
        // otherwise one extra cell: 3 images give 4 cells, positions 0 to 2 images and 3 the add
        // tile.
        return mImgUrls != null ? (mImgUrls.size() == 9 ? 9 : mImgUrls.size() + 1) : 1;

    }

    public Object getItem(int position) {
        // Valid only for image positions below mImgUrls.size(); the add tile has no entry.
        return mImgUrls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cell at index size, or every cell when the list is null, becomes the add tile.
        if (mImgUrls != null && position != mImgUrls.size()) {
            Glide.with(context).load(mImgUrls.get(position)).into(holder.image);
            holder.iv_delete.setVisibility(View.VISIBLE);

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the cell index captured at bind time, which matches the image's
                    // index in mImgUrls.
                    callBack.deletePicAndRefresh(position);
                }
            });
        } else {
            Glide.with(context).load(R.drawable.tianjia_fbxq).into(holder.image);
            holder.iv_delete.setVisibility(View.GONE);
            if (position == 9) {
                holder.image.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView iv_delete;
    }
}
