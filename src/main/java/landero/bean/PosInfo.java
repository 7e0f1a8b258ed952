/*
 * Mutable holder of a row, a column and two float rates.
 */
package landero.bean;

public class PosInfo {
    public PosInfo (){
    }
    public int row;
    public int col;
    public float coverRateX;
    public float coverRateY;
}
