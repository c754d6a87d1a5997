// Stand-in for AndroidPicker's AddressPicker (cn.qqtheme.framework.picker): linked province / city /
// county wheels over the given provinces; 确定 reports the three (county null when hidden or absent).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.widget.WheelView;

public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    private int provinceIndex, cityIndex, countyIndex;
    private WheelView provinceView, cityView, countyView;
    private OnAddressPickListener onAddressPickListener;

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    /** Shows only the city and county wheels, within the first province. */
    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    /** Shows only the province and city wheels; the county reported is null. */
    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Starts the wheels on these names (a name may be a prefix, e.g. "北京" for "北京市"). */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, find(provinces, province));
        if (provinces.isEmpty()) return;
        List<City> cities = provinces.get(provinceIndex).getCities();
        cityIndex = Math.max(0, find(cities, city));
        if (cities.isEmpty()) return;
        countyIndex = Math.max(0, find(cities.get(cityIndex).getCounties(), county));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    private static int find(List<? extends Area> areas, String name) {
        if (name == null || areas == null) return -1;
        for (int i = 0; i < areas.size(); i++) {
            String areaName = areas.get(i).getAreaName();
            if (areaName != null && (areaName.equals(name) || areaName.startsWith(name))) return i;
        }
        return -1;
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        if (areas != null) {
            for (Area area : areas) names.add(area.getAreaName());
        }
        return names;
    }

    private List<City> cities() {
        return provinces.isEmpty() ? new ArrayList<City>() : provinces.get(provinceIndex).getCities();
    }

    private List<County> counties() {
        List<City> cities = cities();
        return cities == null || cities.isEmpty() ? new ArrayList<County>() : cities.get(cityIndex).getCounties();
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        provinceView = newWheel();
        cityView = newWheel();
        countyView = newWheel();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (!hideProvince) layout.addView(provinceView, lp);
        layout.addView(cityView, new LinearLayout.LayoutParams(lp));
        if (!hideCounty) layout.addView(countyView, new LinearLayout.LayoutParams(lp));
        if (hideProvince) provinceIndex = 0;
        provinceView.setItems(names(provinces), provinceIndex);
        cityView.setItems(names(cities()), cityIndex);
        countyView.setItems(names(counties()), countyIndex);
        provinceView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceIndex = newVal;
                cityIndex = 0;
                countyIndex = 0;
                cityView.setItems(names(cities()), 0);
                countyView.setItems(names(counties()), 0);
            }
        });
        cityView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityIndex = newVal;
                countyIndex = 0;
                countyView.setItems(names(counties()), 0);
            }
        });
        countyView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                countyIndex = newVal;
            }
        });
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener == null || provinces.isEmpty()) return;
        List<City> cities = cities();
        City city = cities == null || cities.isEmpty() ? null : cities.get(cityIndex);
        List<County> counties = counties();
        County county = hideCounty || counties == null || counties.isEmpty() ? null : counties.get(countyIndex);
        onAddressPickListener.onAddressPicked(provinces.get(provinceIndex), city, county);
    }
}
