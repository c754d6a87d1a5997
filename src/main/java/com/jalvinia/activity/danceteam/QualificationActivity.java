/*
 * A static step screen. onCreate finds the views, sets the title and sends both buttons to
 * onClick. Back closes the screen. Next opens the QR code screen and finishes this one, so back
 * from there skips this step.
 */
package com.jalvinia.activity.danceteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;

/**
 * Qualification step: explains team certification and leads to the service QR code screen,
 * where the captain saves the code and adds the service account.
 */
public class QualificationActivity extends NewBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualification);
        // The casts require back_icon to be an ImageButton and next to be a Button in this layout.
        ImageButton back_icon = (ImageButton) findViewById(R.id.back_icon);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        Button next = (Button) findViewById(R.id.next);
        toolbar_title.setText("资质认证");
        back_icon.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.next:
                startActivity(new Intent(this, QualificationSaveMaActivity.class));
                finish();
                break;
        }
    }
}
