/*
 * Holds the image catalog parsed from an asset JSON file and the image ids stored as unlock rows
 * in the database; both are loaded when the lazily created singleton is built. Lookups hand out
 * the catalog's own bean objects and rewrite their unlock type to normal in place when an image is
 * unlocked, in my work (tab lookups only), or the user holds a subscription. Those changes stay on
 * the shared beans until the JSON is parsed again.
 */
package landero.data;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.JsonTools;

import java.util.ArrayList;
import java.util.List;

import landero.bean.ImagesInfo;
import landero.common.Constans;
import landero.common.Settings;
import landero.data.dbmodel.UnLockImageInfo;
import landero.util.Util;

public class ImageDataHelper {
    private static ImageDataHelper sInstance;
    public ImagesInfo mImageListInfo;
    private static final String INIT_JSON_PATH = "init_picture_list.json";
    private ArrayList<String> mUnlockImageIds;
    public static ImageDataHelper get(){
        if (sInstance == null){
            synchronized (ImageDataHelper.class){
                if (sInstance == null){
                    sInstance = new ImageDataHelper();
                }
            }
        }
        return sInstance;
    }

   private ImageDataHelper(){
        initData();
    }

    public void updateData(){
        initData();
    }

    private void initData() {
        initJsonData();

        initUnlockImageData();


    }

    private void initJsonData() {
        // Reparsing replaces every bean, discarding unlock types set by earlier lookups.
        String json = Util.readAssetsFile(INIT_JSON_PATH, bbase.app());
        mImageListInfo = JsonTools.fromJson(json, ImagesInfo.class);
    }

    private void initUnlockImageData() {
        ArrayList<UnLockImageInfo> unLockImageInfos = DbHelper.queryAllUnlockImageInfo();
        // A fresh list is built on each call, so a refresh picks up newly saved unlock rows.
        mUnlockImageIds = new ArrayList<>();
        for(UnLockImageInfo unLockImageInfo: unLockImageInfos){
            mUnlockImageIds.add(unLockImageInfo.getImage_id());
        }
    }

    /**
     * Reloads only the catalog; the unlock-id list stays as it was.
     */
    public void refreshDataIfPurchaseUnlimited(){
        initJsonData();
    }

    public void refreshDataIfUnlockImageFromAd(){
        initUnlockImageData();
    }

    /**
     * Returns null when the catalog did not load or the id is absent. The normal unlock type is
     * written onto the shared bean itself.
     */
    public ImagesInfo.ImagesBean getImageById(String id){

        if (mImageListInfo == null || mImageListInfo.getImages() == null ){
            return null;
        }

        List<ImagesInfo.ImagesBean> images = mImageListInfo.getImages();
        for (ImagesInfo.ImagesBean bean : images){
            if (bean.getId().equals(id)){
                // An unlock row and a subscription both force the normal type; otherwise the bean
                // keeps whatever type the JSON or an earlier lookup left.
                if (mUnlockImageIds.contains(bean.getId())){
                    bean.setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);

                }

                if(Settings.isUnlimitedUser()){
                    bean.setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);
                }

                return bean;
            }
        }

        return null;
    }

    public List<String> getTabs(){
        return mImageListInfo.getTabTypes();
    }

    public List<ImagesInfo.ImagesBean> getImageByTabType(String tabType){
        List<ImagesInfo.ImagesBean> images = mImageListInfo.getImages();
        List<ImagesInfo.ImagesBean> imagesByType = new ArrayList<>();

        // Every catalog image is rewritten, not just those in the requested tab, and each one runs
        // a full query of work rows through isInMyWork.
        for (ImagesInfo.ImagesBean image : images){
            if (DbHelper.isInMyWork(image.getId())){
                image.setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);
            }
            // 看过广告解锁的就全部解锁下
            if (mUnlockImageIds.contains(image.getId())){
                image.setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);
            }

            if(Settings.isUnlimitedUser()){
                image.setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);
            }

            // Membership is an exact match in the image's tab list: an image with tabs animal and
            // new is included when tabType is new.
            if (image.getTabTypes().contains(tabType)){
                imagesByType.add(image);
            }

        }

        return imagesByType;

    }
}
