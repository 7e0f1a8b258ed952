/*
 * Holds a flat row-major grid of color indices plus a packed ARGB palette filled elsewhere, and
 * converts them into an ImageData with one int array per grid row. Each palette entry becomes a
 * pair of strings: its "#rrggbb" color and a matching gray "#gggggg".
 */
package jni.util;

import android.graphics.Color;

import java.util.ArrayList;

import landero.bean.ImageData;

public class ImageResultData {
    public int row;
    public int col;
    public int[] map = new int[400*400];
    public int[] colors = new int[60];
    public int colorSize;

    public ImageData toImageData() {
        ImageData imageData = new ImageData();
        imageData.row = row;
        imageData.col = col;
        imageData.map = new ArrayList<int[]>();
        imageData.colors = new ArrayList<String[]>();

        for (int i = 0; i < row; i++) {
            int[] temp = new int[col];
            for (int j = 0; j <col; j++) {
                // Cell (i, j) is read at i*col+j, so row*col must stay within the 160000 slots of
                // map or this throws.
                temp[j] = map[i*col+j];
            }
            imageData.map.add(temp);
        }

        for (int i = 0; i < colorSize; i++) {
            int r = Color.red(colors[i]);
            int g = Color.green(colors[i]);
            int b = Color.blue(colors[i]);
            String rStr = Integer.toHexString(r);
            String gStr = Integer.toHexString(g);
            String bStr = Integer.toHexString(b);
            // Pads to two hex digits, e.g. 10 becomes "a", then "0a".
            if (rStr.length() == 1) rStr = "0"+rStr;
            if (gStr.length() == 1) gStr = "0"+gStr;
            if (bStr.length() == 1) bStr = "0"+bStr;
            String hex = "#"+rStr+gStr+bStr;
            // Luma weighting: pure red (255,0,0) gives 0.299*255 = 76.245, truncated to 76, which
            // is hex "4c", so grayHex is "#4c4c4c".
            int gray = (int)(0.299 * r + 0.587 *g + 0.114 * b);
            String grayStr = Integer.toHexString(gray);
            if (grayStr.length() == 1) grayStr = "0"+grayStr;
            String grayHex = "#"+grayStr+grayStr+grayStr;

            String[] temp = new String[2];
            temp[0] = hex;
            temp[1] = grayHex;
            imageData.colors.add(temp);
        }

        return  imageData;
    }
}
