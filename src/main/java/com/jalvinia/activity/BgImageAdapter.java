/*
 * Reuses CameraBGItemFragmentAdapter unchanged under a name for the upload screen. The constructor
 * only forwards the context, the row maps and the click callback.
 */
package com.jalvinia.activity;

import android.content.Context;

import com.jalvinia.videoshoot.adapter.CameraBGItemFragmentAdapter;

import java.util.List;
import java.util.Map;

/**
 * The frame images of the upload screen: the same grid as the camera backgrounds (download on
 * tap to getSDDir()/md5.png, recorded in VideoShootDaoImpl, the chosen file handed back).
 */
public class BgImageAdapter extends CameraBGItemFragmentAdapter {

    public BgImageAdapter(Context context, List<Map<String, String>> data, ClickPositonCallBack callBack) {
        super(context, data, callBack);
    }
}
