/*
 * Shows static help text under a toolbar titled 帮助, reusing the layout
 * activity_reg_service_avtivity; the back icon is its only action.
 */
package com.jalvinia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 帮助：常见问题
 */
public class HelpActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.text)
    TextView text;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reg_service_avtivity);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolBarTitle.setText("帮助");
        // The content comes from the help_text string resource, so changing the help needs no code
        // change.
        text.setText(getString(R.string.help_text));
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        }
    }
}
