/*
 * Renders each quoted comment as a single TextView built in code rather than inflated. A recycled
 * view is restyled on every call, so all rows look the same.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvinia.bean.CommentData;

import java.util.List;

/**
 * 评论下被回复的评论（引用）
 */
public class QutoesAdapter extends BaseAdapter {
    private List<CommentData.QuotesEntity> quotes;
    private Context mContext;

    public QutoesAdapter(List<CommentData.QuotesEntity> quotes, Context mContext) {
        this.quotes = quotes;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Treats any convertView as a TextView, which holds because this adapter only ever returns
        // TextViews.
        TextView text = convertView == null ? new TextView(mContext) : (TextView) convertView;
        CommentData.QuotesEntity quote = quotes.get(position);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        text.setPadding(12, 6, 12, 6);
        text.setTextColor(Color.parseColor("#666666"));
        text.setBackgroundColor(Color.parseColor("#f2f2f2"));
        // Example: username "a" with content "b" shows as "//@a：b".
        text.setText("//@" + quote.username + "：" + quote.content);
        return text;
    }
}
