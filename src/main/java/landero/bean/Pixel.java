/*
 * Holds a palette index, a current index and a selection flag.
 */
package landero.bean;

public class Pixel {
    public int id;
    public boolean selected;
    public int curId;
    Pixel(int newId){
        id = newId;
        curId = newId;
        selected = false;
    }
}
