/*
 * Maps one row of the image_work_info table through LiteOrm annotations, holding an image's
 * drawing progress, start and spent times, type and a deleted flag. Rows are found by image id
 * through DbHelper, and getImageBean reloads the stored row for this object's id.
 */
package landero.data.dbmodel;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.List;

import landero.data.DbHelper;

@Table("image_work_info")
public class ImageWorkInfo {
    /**
     * Matches the image_id field name, so it can name the column in queries.
     */
    public final static String COLUMN_IMAGE_ID = "image_id";
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private int id;
    @NotNull
    private String image_id;
    private float progress;
    private long start_time;
    private long spent_time;
    private int image_type;
    private boolean deleted;

    public ImageWorkInfo() {
    }

    /**
     * Progress arrives as an int and is widened to float, so only whole values such as 0 or 1 can
     * be set here; spent_time and deleted keep their defaults.
     */
    public ImageWorkInfo(String imageId, int progress, long start_time, int type) {
        this.image_id = imageId;
        this.progress = progress;
        this.start_time = start_time;
        this.image_type = type;
    }

    public String getImageId() {
        return image_id;
    }

    public void setImageId(String imageId) {
        this.image_id = imageId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getStartTime() {
        return start_time;
    }

    public void setStartTime(long startTime) {
        this.start_time = startTime;
    }

    public long getSpentTime() {
        return spent_time;
    }

    public void setSpentTime(long spentTime) {
        this.spent_time = spentTime;
    }

    public int getImageType() {
        return image_type;
    }

    public void setImageType(int image_type) {
        this.image_type = image_type;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isCompleted() {
        // Only a progress of exactly 1 counts as completed, and any smaller fraction counts as in
        // progress.
        return this.progress == 1;
    }

    public ImageWorkInfo getImageBean() {
        // Queries the database each time, so the result can differ from this in-memory object;
        // returns null when no row matches.
        List<ImageWorkInfo> progressList = DbHelper.queryImageProgressByImageId(image_id);
        return (progressList.size() > 0) ? progressList.get(0) : null;
    }
}
