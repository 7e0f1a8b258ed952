package landero.bean;

/** A point with float coordinates. */
public class Point {
    public float x, y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The midpoint of (x1, y1) and (x2, y2): the focus of a two-finger gesture. */
    public void set(float x1, float y1, float x2, float y2) {
        set((x1 + x2) / 2, (y1 + y2) / 2);
    }

    public void set(Point p) {
        set(p.x, p.y);
    }
}
