/*
 * Keeps a row, a column and an id together with a Pixel reference, all assigned in the
 * constructor.
 */
package landero.bean;

public class RecordBaseItemWithPixel {
    public Pixel pixel;
    public int row;
    public int col;
    public int id;
    public RecordBaseItemWithPixel(int newRow, int newCol, int newId, Pixel newPixel){
        this.row = newRow;
        this.col = newCol;
        this.id = newId;
        this.pixel = newPixel;
    }
}
