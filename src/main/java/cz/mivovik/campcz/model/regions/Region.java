/*
 * Plain holder for one translated region name, with getters and setters and no checks. id and
 * groupId are Integer objects and stay null until set. count is a primitive, so it reads 0 until
 * getRegionsByType fills it. RegionsMapper makes one Region per language, so several instances
 * share one id.
 */
package cz.mivovik.campcz.model.regions;

/**
 * A region name in one language. groupId is the value of its RegionType; count is the number of
 * camps in the region, filled only by RegionsDataSource.getRegionsByType.
 */
public class Region {
    private Integer id;
    private String name;
    private String lang;
    private Integer groupId;
    private int count;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
