package search;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds keyword and city for an input tips query. No setters for cityLimit or location exist here,
 * so they stay false and null.
 */
public class InputtipsQuery implements Cloneable {

    /**
     * 查询的关键字
     */
    private String keyword;
    /**
     * 提示所在城市
     */
    private String city;
    /**
     * 提示所在城市为强制限制还是优先返回
     */
    private boolean cityLimit = false;

    /**
     * 返回类别
     */
    private String type = null;

    /**
     * 提示所在范围中心点
     */
    private LatLonPoint location;

    /**
     * 构造查询信息
     *
     * @param keyword 需要查询的关键字
     * @param city    需要查询的城市
     */
    public InputtipsQuery(String keyword, String city) {
        // Neither value is checked, so null is stored as given.
        this.keyword = keyword;
        this.city = city;
    }


    /**
     * 获取查询的当前城市名称
     *
     * @return 查询的当前城市名称
     */
    public String getCity() {
        return city;
    }

    /**
     * 返回是否搜索区域强制限制，此值默认为false
     *
     * @return 是否搜索区域强制限制
     */
    public boolean isCityLimit() {
        return cityLimit;
    }

    /**
     * 获取查询的关键字
     *
     * @return 查询的关键字
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * 获取中心点
     *
     * @return 中心点
     */
    public LatLonPoint getLocation() {
        return location;
    }

    /**
     * 获取返回类别
     *
     * @return 返回类别
     */
    public String getType() {
        return type;
    }

    /**
     * 设置返回类别
     *
     * @param type
     */
    public void setType(String type) {
        // Null by default, meaning no type is set.
        this.type = type;
    }
}
