/*
 * Shows saved search entries in a list, each row with its title and a delete icon. The list and
 * context arrive together through updateData, which redraws the rows; until it is first called the
 * count is zero. Tapping a row's delete icon removes the entry from the in-memory list and
 * redraws, then deletes the stored entry with the same title through SearchDaoImpl, and any
 * failure there is only printed.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.db.SearchBean;
import com.jalvinia.db.SearchDaoImpl;

import java.util.List;

public class SearchHisAdapter extends BaseAdapter {

    List<SearchBean> draftBeanList;
    Context context;

    /**
     * Keeps the caller's list by reference rather than copying it, so removals made by the delete
     * handler are seen by the caller too.
     */
    public void updateData(List<SearchBean> draftBeanList, Context context) {
        this.draftBeanList = draftBeanList;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return draftBeanList != null ? draftBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null instead of throwing when no list is set or the position is past the end; for
        // example, with 3 entries, getItem(3) returns null.
        return draftBeanList != null && draftBeanList.size() > position ? draftBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchBean draftBean = draftBeanList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_his, null);
            viewHolder = new ViewHolder();
            viewHolder.mDel = (ImageView) convertView.findViewById(R.id.del);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.his_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(draftBean.getTitle());
        // The listener is set again on every bind, so a recycled row deletes the entry it shows
        // now, not one from an earlier bind.
        viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                draftBeanList.remove(position);
                notifyDataSetChanged();
                try {
                    SearchDaoImpl darftDao = SearchDaoImpl.getInstance(context);
                    // The stored entry is matched only by its title, so every stored entry with
                    // that title is targeted.
                    darftDao.deleteDrafInfo(draftBean.getTitle());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        return convertView;
    }

    class ViewHolder {
        ImageView mDel;
        TextView mTitle;


    }

}
