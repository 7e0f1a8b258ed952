package jni.util;

import android.graphics.Bitmap;

/** The photo pixelation of the native library ImgPixel-lib (src/main/cpp). */
public class JniUtil {
    /** Prepares the library's state before the first conversion. */
    public native void initImgStitcher();

    /** The pixels of an ARGB_4444 bitmap as bytes, row by row. */
    public native byte[] Bitmap2Bytes(Bitmap bitmap);

    /** Reduces the picture to at most colorNum colours: a width x height grid of palette indices. */
    public native ImageResultData CrossStitchedImg(byte[] src, int width, int height, int colorNum);
}
