/*
 * Renders a grid of palette indices into a bitmap, one pixel per cell. Each array in map is a row
 * of indices into colors, and both methods paint the same grid. getColorBitmap takes the first
 * string of each palette entry and getGrayBitmap takes the second.
 */
package landero.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class ImageData {

    public int row;
    public int col;
    public List<String []> colors;
    public List<int [] > map;


    public Bitmap getColorBitmap (){
        Bitmap retBitmap = null;
        // With no map there is nothing to draw, so null is returned. Otherwise map must hold at
        // least row arrays of at least col indices.
        if(map==null){
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        retBitmap = Bitmap.createBitmap(col,row, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(retBitmap);
        for(int i=0;i<row;i++){
            for(int j=0;j<col;j++){
                // For example, map.get(0)[2] = 1 paints pixel (2, 0) with colors.get(1)[0].
                // Anti-aliasing is off, so each 1x1 rect fills exactly one pixel.
                paint.setColor(Color.parseColor(colors.get(map.get(i)[j])[0]));
                canvas.drawRect(j,i,j+1,i+1,paint);
            }
        }
        return retBitmap;
    }

    public Bitmap getGrayBitmap (){
        Bitmap retBitmap = null;
        if(map==null){
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        retBitmap = Bitmap.createBitmap(col,row, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(retBitmap);
        for(int i=0;i<row;i++){
            for(int j=0;j<col;j++){
                paint.setColor(Color.parseColor(colors.get(map.get(i)[j])[1]));
                canvas.drawRect(j,i,j+1,i+1,paint);
            }
        }
        return retBitmap;
    }
}
