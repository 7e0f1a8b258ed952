/*
 * Returns the progress of the first database row for the image id, or 0 when there is no row.
 */
package landero.data;

import java.util.List;

import landero.data.dbmodel.ImageWorkInfo;

public class ImageWorkInfoHelper {
    public static float getImageProgress(String imageId) {
        List<ImageWorkInfo> progressList = DbHelper.queryImageProgressByImageId(imageId);
        return (progressList.size() > 0) ? progressList.get(0).getProgress() : 0;
    }
}
