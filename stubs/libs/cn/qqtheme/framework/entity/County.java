/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.entity;

/**
 * A county (district). A fastjson bean: the JSON keys are areaId and areaName.
 */
public class County {

    private String areaId;
    private String areaName;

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
