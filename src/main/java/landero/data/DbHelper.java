/*
 * Static helpers over DbManager for two tables: per-image work records (progress, play time,
 * deleted flag) and the records of unlocked image ids. Each write first queries by image id, then
 * updates the first matching row or saves a new one, so callers never create duplicates
 * themselves. Only the first row of any match is ever touched.
 */
package landero.data;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import landero.data.dbmodel.ImageWorkInfo;
import landero.data.dbmodel.UnLockImageInfo;

public class DbHelper {
    public static List<ImageWorkInfo> queryImageProgressByImageId(String imageId){
        return DbManager.getInstance().getDb().query(new QueryBuilder<ImageWorkInfo>(ImageWorkInfo.class).whereEquals(ImageWorkInfo.COLUMN_IMAGE_ID,imageId));
    }

    public static List<ImageWorkInfo> queryAllImageProgress(){
        return DbManager.getInstance().query(ImageWorkInfo.class);
    }

    /**
     * @return 是否在mywork中
     */
    public static boolean isInMyWork(String id){
        // Loads every work row and compares ids one by one; the result is true if any row matches.
        List<ImageWorkInfo> tempInfo = queryAllImageProgress();
        boolean in = false;
        for(ImageWorkInfo workInfo : tempInfo){
            if (workInfo.getImageId().equals(id)){
                in = true;
            }
        }

        return in;
    }

    public static void saveImageWorkInfo(ImageWorkInfo imageWorkInfo){

        List<ImageWorkInfo> imageWorkInfos = queryImageProgressByImageId(imageWorkInfo.getImageId());
        // An existing row keeps its stored progress and time. Only a set deleted flag is cleared,
        // and the other fields of the passed object are not written.
        if (imageWorkInfos.size() > 0) {
            ImageWorkInfo storedInfo = imageWorkInfos.get(0);
            if(storedInfo.isDeleted()){
                storedInfo.setDeleted(false);
                DbManager.getInstance().update(storedInfo);
            }


        }else {

            // No row exists yet for this id, so the passed object is saved as a new row.
            DbManager.getInstance().save(imageWorkInfo);
        }

    }

    /**
     * Overwrites progress rather than adding to it, unlike the play-time method below.
     */
    public static void saveOrUpdateImageProgress(String imageId, float progress){
        List<ImageWorkInfo> imageWorkInfos = queryImageProgressByImageId(imageId);
        if (imageWorkInfos.size() > 0){
            ImageWorkInfo imageWorkInfo = imageWorkInfos.get(0);
            imageWorkInfo.setProgress(progress);
            DbManager.getInstance().update(imageWorkInfo);
        }else{
            ImageWorkInfo imageWorkInfo = new ImageWorkInfo();
            imageWorkInfo.setProgress(progress);
            imageWorkInfo.setImageId(imageId);
            DbManager.getInstance().save(imageWorkInfo);
        }
    }

    public static void saveOrUpdateImagePlayTime(String imageId, long addPlayingTime){
        List<ImageWorkInfo> imageWorkInfos = queryImageProgressByImageId(imageId);
        if (imageWorkInfos.size() > 0){
            ImageWorkInfo imageWorkInfo = imageWorkInfos.get(0);
            // Adds to the stored total: 120000 stored plus 30000 added leaves 150000.
            imageWorkInfo.setSpentTime(imageWorkInfo.getSpentTime() + addPlayingTime);
            DbManager.getInstance().update(imageWorkInfo);
        }else{
            ImageWorkInfo imageWorkInfo = new ImageWorkInfo();
            imageWorkInfo.setImageId(imageId);
            imageWorkInfo.setSpentTime(addPlayingTime);
            DbManager.getInstance().save(imageWorkInfo);
        }
    }

    public static void updateMyworkImageDeletedState(String imageId, boolean deleted){
        List<ImageWorkInfo> imageWorkInfos = queryImageProgressByImageId(imageId);
        // Does nothing when no row exists for the id; it never creates one.
        if (imageWorkInfos.size() > 0){
            ImageWorkInfo imageWorkInfo = imageWorkInfos.get(0);
            imageWorkInfo.setDeleted(deleted);
            DbManager.getInstance().update(imageWorkInfo);
        }
    }

    public static ArrayList<UnLockImageInfo> queryAllUnlockImageInfo(){
        return DbManager.getInstance().query(UnLockImageInfo.class);
    }

    public static void saveUnlockImageInfo(String imageId){
        ArrayList<UnLockImageInfo> unLockImageInfos = DbManager.getInstance().getDb().query(new QueryBuilder<UnLockImageInfo>(UnLockImageInfo.class).whereEquals(UnLockImageInfo.COLUMN_IMAGE_ID,imageId));
        // Saves only when the id is absent, stamped with the current time, so repeated unlocks
        // leave a single row.
        if (unLockImageInfos.size() <= 0){
            DbManager.getInstance().save(new UnLockImageInfo(imageId, System.currentTimeMillis()));
        }
    }



}
