/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Picks a province, then a city, then a county, each from a single-choice list in its own
 * AlertDialog; tapping an entry closes that dialog and opens the next level. The entries named in
 * setSelectedItem are checked at the start.
 * <p>
 * With setHideProvince(true) no province list is shown: the province named in setSelectedItem is
 * used, or the first one. With setHideCounty(true), or for a city without counties, the listener
 * gets null for the county.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private String selectedProvince;
    private String selectedCity;
    private String selectedCounty;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /**
     * Area names, e.g. ("江苏省", "南京市", "玄武区").
     */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (provinces == null || provinces.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Province province : provinces) {
            names.add(province.getAreaName());
        }
        int checked = names.indexOf(selectedProvince);
        if (hideProvince) {
            showCities(provinces.get(Math.max(checked, 0)));
            return;
        }
        choose("请选择省份", names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCities(provinces.get(which));
            }
        });
    }

    private void showCities(final Province province) {
        final List<City> cities = province.getCities();
        if (cities == null || cities.isEmpty()) {
            picked(province, null, null);
            return;
        }
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getAreaName());
        }
        choose("请选择城市", names, names.indexOf(selectedCity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCounties(province, cities.get(which));
            }
        });
    }

    private void showCounties(final Province province, final City city) {
        final List<County> counties = city.getCounties();
        if (hideCounty || counties == null || counties.isEmpty()) {
            picked(province, city, null);
            return;
        }
        List<String> names = new ArrayList<>();
        for (County county : counties) {
            names.add(county.getAreaName());
        }
        choose("请选择区县", names, names.indexOf(selectedCounty), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked(province, city, counties.get(which));
            }
        });
    }

    private void picked(Province province, City city, County county) {
        if (listener != null) {
            listener.onAddressPicked(province, city, county);
        }
    }

    private void choose(String title, List<String> names, int checked, final DialogInterface.OnClickListener next) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        next.onClick(dialog, which);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
