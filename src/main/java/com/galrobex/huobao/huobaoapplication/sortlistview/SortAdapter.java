/*
 * Adapts a list of SortModel items to a list view, showing each item's name and, on the first row
 * of each group, its sort letter. Groups are keyed by the char code of the first sort-letter
 * character. A row shows the header when getPositionForSection, scanning from the top, finds that
 * row to be the first with the same key. Headers therefore mark group starts only when equal keys
 * sit next to each other.
 */
package com.galrobex.huobao.huobaoapplication.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<SortModel> list;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Keeps the caller's list reference and redraws, so later changes to that list show after the
     * next notify.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_city, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SortModel sortModel = list.get(position);
        // Header check: for sort letters A, A, B, rows 0 and 2 show their letter and row 1 hides
        // it. The scan restarts from the top for every row drawn, so the cost grows with the
        // position.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(sortModel.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(sortModel.getName());
        return view;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the first sort letter ('B' gives 66). Every
        // item's sort letters must therefore be non-empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 该首字母第一次出现的位置，没有时返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first match. A list sorted by PinyinComparator keeps each
        // key's rows together, so this is the group's start.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section array is offered; only the position/section lookups are used.
        return null;
    }
}
