/*
 * Models a footer menu: result holds named groups, and each group has a list of link and title
 * pairs plus a selection flag. Only isSelect has a default, so absent keys leave the lists and
 * strings null.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FooterMenu {

    private List<GetFooterMenuItem> result;

    public List<GetFooterMenuItem> getResult() {
        return result;
    }

    public static class GetFooterMenuItem {
        @SerializedName("menus_list")
        private List<GetFooterMenuList> menusList;
        private String name;
        /**
         * Defaults to false; setSelect is the only setter in the file.
         */
        private boolean isSelect = false;

        public List<GetFooterMenuList> getMenusList() {
            return menusList;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    public static class GetFooterMenuList {
        private String link;
        private String title;

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

    }

}
