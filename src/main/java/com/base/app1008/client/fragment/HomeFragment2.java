/*
 * Supplies the fragment_home layout to the base fragment and loads no data when asked.
 */
package com.base.app1008.client.fragment;

import com.base.app1008.client.R;
import com.lib.common.fragment.BaseFragment;

public class HomeFragment2 extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onLoadData() {

    }

}
