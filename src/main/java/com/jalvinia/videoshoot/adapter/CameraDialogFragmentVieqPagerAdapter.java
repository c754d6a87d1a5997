/*
 * Passes the FragmentManager and fragment list straight to SearchNewAdapter and adds no members,
 * so paging behaves exactly as in that superclass.
 */
package com.jalvinia.videoshoot.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvinia.adapter.SearchNewAdapter;

import java.util.List;

/**
 * Pages of the camera background dialog, one fragment per tab (the same pager of fragments as the
 * search tabs).
 */
public class CameraDialogFragmentVieqPagerAdapter extends SearchNewAdapter {

    public CameraDialogFragmentVieqPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
