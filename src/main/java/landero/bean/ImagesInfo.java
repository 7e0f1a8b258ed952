/*
 * Holds the catalogue in private fields, with getters for the tabs and for each picture's id,
 * tabs, tag and unlock type. An ImagesBean tells whether its picture is free, unlocked by an ad or
 * unlocked by subscription by comparing unlockType with the Constans values.
 */
package landero.bean;

import java.util.List;

import landero.common.Constans;

/** The picture catalogue (assets/init_picture_list.json): the category tabs and the pictures. */
public class ImagesInfo {
    private List<String> tabTypes;
    private List<ImagesBean> images;

    public List<String> getTabTypes() {
        return tabTypes;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public static class ImagesBean {
        private String id;
        private List<String> tabTypes;
        private String tag;
        private int unlockType;

        public String getId() {
            return id;
        }

        public List<String> getTabTypes() {
            return tabTypes;
        }

        public String getTag() {
            return tag;
        }

        public int getUnlockType() {
            return unlockType;
        }

        /**
         * The only setter: unlockType can change after the catalogue is read, and the three checks
         * follow the new value.
         */
        public void setUnlockType(int unlockType) {
            this.unlockType = unlockType;
        }

        /**
         * A value matching none of the three constants makes all three checks false.
         */
        public boolean isNormal() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_NORMAL;
        }

        public boolean isAd() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_AD;
        }

        public boolean isSubscribe() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_SUBSCRIBE;
        }
    }
}
