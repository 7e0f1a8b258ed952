package landero.bean;

/** One painted cell of a stroke: its row, column and colour id. */
public class RecordBaseItem {
    public int row, col, id;

    public RecordBaseItem(int row, int col, int id) {
        this.row = row;
        this.col = col;
        this.id = id;
    }
}
