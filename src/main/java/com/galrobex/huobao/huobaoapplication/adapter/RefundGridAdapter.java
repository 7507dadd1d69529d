/*
 * Grid of up to three picked pictures for a refund request. An add tile follows the pictures while
 * fewer than three are present. Each picture cell has a delete icon that passes its position to
 * callBack.deletePicAndRefresh. updateData swaps in a new bitmap list and redraws the grid.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class RefundGridAdapter extends BaseAdapter{

    private Context context;
    /**
     * Starts as an empty list, so the grid first shows only the add tile. If updateData passes
     * null, getCount also gives one cell.
     */
    private List<Bitmap> bitmaps;
    private LayoutInflater inflater;
    private YYUtils.DeletePicCallBack callBack;

    /**
     *
     * @param context 上下文
     * @param callBack 删除图片并刷新回调
     */
    public RefundGridAdapter(Context context, YYUtils.DeletePicCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.bitmaps = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 根据传入数据更新adapter
     * @param newBitmaps
     */
    public void updateData(List<Bitmap> newBitmaps) {
        this.bitmaps = newBitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null gives 1 (only the add tile). Exactly 3 bitmaps gives 3 cells with no add tile. Any
        // other size gives size+1; for example, 2 bitmaps give 3 cells, the last being the add
        // tile.
        return bitmaps != null ? bitmaps.size() != 3 ? bitmaps.size()+1 : 3 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below bitmaps.size() hold a bitmap; the add tile's position has no item
        // here.
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the grid's layout params without
            // attaching the view, because the grid attaches it itself.
            convertView = inflater.inflate(R.layout.item_refund_grad, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(viewHolder);

            AutoUtils.autoSize(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A position equal to the list size is the trailing add tile. With a null list, every cell
        // falls to the else branch.
        if (bitmaps != null && position != bitmaps.size()) {
            viewHolder.image.setImageBitmap(bitmaps.get(position));

            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the picture's index in bitmaps at the time this cell was
                    // bound.
                    callBack.deletePicAndRefresh(position);
                }
            });
        } else {
            viewHolder.iv_delete.setVisibility(View.GONE);

            // The add-tile image is decoded from the resource each time this cell is bound.
            viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.tianjia_fbxq));

            if (position == 3) {
                viewHolder.image.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView iv_delete;
    }

}
