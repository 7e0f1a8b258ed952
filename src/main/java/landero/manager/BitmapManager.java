/*
 * Keeps decoded card bitmaps in one process-wide LRU cache keyed by id, loading a miss from a file
 * or from assets and storing the result.
 */
package landero.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import landero.util.Util;

public class BitmapManager {

    /**
     * Both the limit and sizeOf are in kilobytes, so a 256 MB heap gives a 65536 KB cache and a
     * 500 x 500 ARGB_8888 bitmap counts as 976.
     */
    static final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
    static final int cacheSize = maxMemory/4;

    public static LruCache<String,Bitmap> bitmapList = new LruCache<String,Bitmap>(cacheSize){
        @Override
        protected int sizeOf(String id, Bitmap bitmap) {
            return bitmap.getByteCount()/ 1024;
        }
    };

    public static Bitmap getBitmap(String id, Context context){
        Bitmap bitmap = bitmapList.get(id);
        if(bitmap == null){
            bitmap = getUpdate(id,context);
        }
        return bitmap;
    }

    public static Bitmap getUpdate(String id,Context context){
        Bitmap bitmap = null;
        try {
            // A saved cache.png in the id's folder wins; otherwise ids containing "up" read
            // gray.png from the user_upload folder, and all others read it from the data folder in
            // assets.
            if (Util.isFileExist(Util.getAppRoot(context) + id + "/cache.png")){
                bitmap = BitmapFactory.decodeFile(Util.getAppRoot(context) + id + "/cache.png");
            }else {
                if (id.contains("up"))
                    bitmap = BitmapFactory.decodeFile(Util.getAppRoot(context) + "user_upload/" + id +"/gray.png");
                else
                    bitmap = Util.getBitmapFromAsset(context, "data/" + id + "/gray.png");
            }

            bitmapList.put(id, bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
}
