/*
 * Holds one region-to-camp link: its own id plus the region id and the camp id it joins, each a
 * nullable Integer that stays null until its setter is called.
 */
package cz.mivovik.campcz.model.regions;

public class RegionCamp {
    private Integer regCampId;

    private Integer regCampRegId;
    private Integer regCampCampId;

    public Integer getRegCampId() {
        return regCampId;
    }

    public void setRegCampId(Integer regCampId) {
        this.regCampId = regCampId;
    }

    public Integer getRegCampRegId() {
        return regCampRegId;
    }

    public void setRegCampRegId(Integer regCampRegId) {
        this.regCampRegId = regCampRegId;
    }

    public Integer getRegCampCampId() {
        return regCampCampId;
    }

    public void setRegCampCampId(Integer regCampCampId) {
        this.regCampCampId = regCampCampId;
    }
}
