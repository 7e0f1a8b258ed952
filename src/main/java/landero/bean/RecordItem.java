/*
 * Groups a caller-supplied RecordBaseItem list, stored by reference, with a selection flag.
 */
package landero.bean;

import java.util.ArrayList;

public class RecordItem {
    public ArrayList<RecordBaseItem> recordBaseItems;
    public boolean selected;
    public RecordItem(ArrayList<RecordBaseItem>  inRecords, boolean inselected){
        this.recordBaseItems = inRecords;
        this.selected = inselected;
    }
}
