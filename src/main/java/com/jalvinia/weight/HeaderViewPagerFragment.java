/*
 * Abstract fragment base that subclasses extend to act as HeaderScrollHelper scrollable
 * containers.
 */
package com.jalvinia.weight;

import com.jalvinia.fragment.BaseFragment;
import com.lzy.widget.HeaderScrollHelper;

public abstract  class HeaderViewPagerFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {

}
