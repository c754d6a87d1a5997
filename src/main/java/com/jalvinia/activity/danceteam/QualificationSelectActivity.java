/*
 * Shows the qualification entry screen and labels its single row from the stored is_auth flag.
 * Tapping the row opens QualificationActivity and closes this screen, so Back skips it.
 */
package com.jalvinia.activity.danceteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.utils.PreUtils;
import com.zhy.autolayout.AutoRelativeLayout;

public class QualificationSelectActivity extends NewBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualification_select);
        initView();
    }

    private void initView() {
        ImageButton back_icon = (ImageButton) findViewById(R.id.back_icon);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        back_icon.setOnClickListener(this);
        toolbar_title.setText("资质认证");
        AutoRelativeLayout zizhi = (AutoRelativeLayout) findViewById(R.id.zizhirenzheng);
        TextView textView = (TextView) findViewById(R.id.text);
        zizhi.setOnClickListener(this);
        // "-1" is the default when nothing is stored. Only "1" shows the already-certified
        // wording, and "0" or any other value shows the plain label.
        String is_auth = PreUtils.getString(this, "is_auth", "-1");
        if ("0".equals(is_auth)) {
            textView.setText("资质认证");
        } else if ("1".equals(is_auth)) {
            textView.setText("更改资质认证（已认证）");
        } else {
            textView.setText("资质认证");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.zizhirenzheng:
                Intent intent = new Intent(this, QualificationActivity.class);
                startActivity(intent);
                // Finishing after the start removes this screen from the back stack.
                finish();
                break;
        }
    }
}
