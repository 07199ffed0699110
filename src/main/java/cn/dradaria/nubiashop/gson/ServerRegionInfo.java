/*
 * Mutable holder for one node of a region tree, linked to its parent node through parentID.
 */
package cn.dradaria.nubiashop.gson;

/**
 * A region of the repair service's region tree. level is "1" (province), "2" (city) or
 * "3" (district).
 */
public class ServerRegionInfo {
    private String id;
    private String name;
    /**
     * level and parentID are strings, so compare them with equals against "1", "2" or "3"; the
     * setters accept any value without checking it.
     */
    private String level;
    private String parentID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }
}
