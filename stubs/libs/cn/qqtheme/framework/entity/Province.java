/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with its cities. A fastjson bean: the JSON keys are areaId, areaName and cities.
 */
public class Province {

    private String areaId;
    private String areaName;

    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
