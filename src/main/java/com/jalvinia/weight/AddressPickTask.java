/*
 * Reads a province/city/county tree from a bundled JSON asset with Gson on a background thread
 * while a cancelable progress dialog shows. Back on the main thread, it either opens an
 * AddressPicker preselected with the execute() arguments or reports failure. The hide flags and
 * callback are read only in onPostExecute, so they must be set before loading finishes; picks are
 * forwarded to the callback.
 */
package com.jalvinia.weight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

/**
 * Loads the provinces from assets/city.json off the main thread, then opens the address picker
 * on the names given to execute(province, city, county).
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private Activity activity;
    private ProgressDialog dialog;
    private Callback callback;
    /**
     * The empty defaults stand in for execute() arguments that were not given.
     */
    private String selectedProvince = "", selectedCity = "", selectedCounty = "";
    private boolean hideProvince = false;
    private boolean hideCounty = false;

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and cancelable by the user; it is dismissed in onPostExecute.
        dialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, true);
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // Arguments are positional (province, city, county); any that are missing keep their empty
        // defaults.
        if (params != null) {
            if (params.length > 0) selectedProvince = params[0];
            if (params.length > 1) selectedCity = params[1];
            if (params.length > 2) selectedCounty = params[2];
        }
        try {
            InputStream in = activity.getAssets().open("city.json");
            // available() sizes the buffer to the whole asset. The loop keeps reading because one
            // read may return fewer bytes, stops early at end of stream, and n counts what
            // arrived.
            byte[] buf = new byte[in.available()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            ArrayList<Province> data = new Gson().fromJson(new String(buf, 0, n, "UTF-8"),
                    new TypeToken<ArrayList<Province>>() {}.getType());
            // Gson yields null for empty input; an empty list makes onPostExecute report failure.
            return data != null ? data : new ArrayList<Province>();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing asset or bad JSON also ends as an empty list rather than an exception.
            return new ArrayList<Province>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // An empty list, whatever caused it, calls onAddressInitFailed instead of showing the
        // picker.
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, result);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(Province province, City city, County county) {
                    if (callback != null) {
                        callback.onAddressPicked(province, city, county);
                    }
                }
            });
            picker.show();
        } else if (callback != null) {
            callback.onAddressInitFailed();
        }
    }

    public interface Callback {
        void onAddressInitFailed();

        void onAddressPicked(Province province, City city, County county);
    }
}
