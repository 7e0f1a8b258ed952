/*
 * Maps one row of the unlock_image table through LiteOrm annotations, recording which image id was
 * unlocked and when.
 */
package landero.data.dbmodel;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("unlock_image")
public class UnLockImageInfo {
    /**
     * Matches the image_id field name, so it can name the column in queries.
     */
    public final static String COLUMN_IMAGE_ID = "image_id";
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private int id;
    @NotNull
    private String image_id;
    private long unlock_time;

    public UnLockImageInfo() {
    }

    /**
     * unlock_time is stored exactly as given, so the caller decides its unit.
     */
    public UnLockImageInfo(String image_id, long unlock_time) {
        this.image_id = image_id;
        this.unlock_time = unlock_time;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public long getUnlock_time() {
        return unlock_time;
    }

    public void setUnlock_time(long unlock_time) {
        this.unlock_time = unlock_time;
    }
}
