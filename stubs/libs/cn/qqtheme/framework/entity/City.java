/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city with its counties. A fastjson bean: the JSON keys are areaId, areaName and counties.
 */
public class City {

    private String areaId;
    private String areaName;

    private List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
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
