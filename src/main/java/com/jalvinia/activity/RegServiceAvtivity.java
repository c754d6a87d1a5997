/*
 * Shows the registration terms-of-service screen: it loads its layout, puts a fixed title in the
 * toolbar and closes when the back icon is tapped.
 */
package com.jalvinia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;

public class RegServiceAvtivity extends AppCompatActivity{
    TextView mTextView;
    ImageView backIcon;
    TextView tx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_service_avtivity);
        tx=(TextView)findViewById(R.id.text);
        mTextView=(TextView)findViewById(R.id.toolbar_title);
        backIcon=(ImageView)findViewById(R.id.back_icon);
        mTextView.setText("注册服务条款");
        // Tapping the back icon only finishes this activity, returning to whichever screen opened
        // it.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
