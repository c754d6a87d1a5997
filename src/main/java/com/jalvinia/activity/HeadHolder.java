/*
 * Holds the five views of one cover item, looked up by id once when the holder is built so
 * HeadAdapter can rebind them without searching again; the parent view must be a RelativeLayout or
 * the cast fails.
 */
package com.jalvinia.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;

class HeadHolder extends RecyclerView.ViewHolder {
    public final ImageView mSelect;
    public final ImageView mCover;
    public final TextView mNoHead;
    public final RelativeLayout mParent;
    public final ImageView mFirst;

    public HeadHolder(View itemView) {
        super(itemView);
        mParent = (RelativeLayout) itemView.findViewById(R.id.parent);
        mCover = (ImageView) itemView.findViewById(R.id.cover);
        mNoHead = (TextView) itemView.findViewById(R.id.no_head);
        mSelect = (ImageView) itemView.findViewById(R.id.select);
        mFirst = (ImageView) itemView.findViewById(R.id.first);
    }
}
