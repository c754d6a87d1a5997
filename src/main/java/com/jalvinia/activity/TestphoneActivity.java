/*
 * Test screen: initView binds a list and a button, and a button click passes "string.json" to
 * JsonUtils.getJson with this activity as context.
 */
package com.jalvinia.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalvinia.R;
import com.jalvinia.utils.JsonUtils;

import org.json.JSONException;

public class TestphoneActivity extends BaseActivity {
    ListView mListView;
    Button mButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_testphone);
        // These views are found by hand rather than injected, so initView must run before
        // initListener uses mButton.
        mListView = (ListView) findViewById(R.id.list_viwe);
        mButton = (Button)findViewById(R.id.button);
    }

    @Override
    protected void initListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value returned by getJson is not kept here.
                JsonUtils.getJson(TestphoneActivity.this, "string.json");
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View view) throws JSONException {
    }

    public static void main(String[] args) {
    }
}
