/*
 * A page indicator bound to a ViewPager that also receives its page changes. notifyDataSetChanged
 * refreshes it after the pages change.
 */
package com.jalvinia.weight;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

}
