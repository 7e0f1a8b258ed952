/*
 * Builds file paths and URIs for an image from its id: bundled asset images under data/<id>/ in
 * the APK assets, and per-image working files (cache.png, cache.json, record.txt) under the
 * directory that Util.getAppRoot returns. getImageUriIfCache uses the saved cache.png when it
 * exists and otherwise the asset gray.png. deleteMyworkImage and refreshMyworkImage both update
 * the database row through DbHelper first and then delete the working files with removeCacheFile.
 */
package landero.data;

import android.content.Context;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

import landero.util.Util;

public class ImageFileHelper {
    /**
     * The choice rests on getCacheImagePath returning null when cache.png is absent, which sends
     * the caller to the gray asset image instead.
     */
    public static Uri getImageUriIfCache(Context context, String imageId) {
        File cacheFile = getCacheImagePath(context, imageId);
        Uri imageUri = null;
        if (cacheFile != null) {
            imageUri = Uri.fromFile(cacheFile);
        } else {
            imageUri = getGrayImageAssetsUri(imageId);
        }
        return imageUri;
    }

    public static Uri getGrayImageAssetsUri(String imageId) {
        return Uri.parse("file:///android_asset/data/" + imageId + "/gray.png");
    }

    public static File getCacheImagePath(Context context, String imageId) {
        // The id is appended straight to the app root, and no separator is added here.
        String imageFile = Util.getAppRoot(context) + imageId + "/cache.png";
        File file = new File(imageFile);
        File result = null;
        if (file.exists()) {
            result = file;
        }
        return result;
    }

    public static Uri getColorImageAssetsUri(String imageId) {
        return Uri.parse("file:///android_asset/data/" + imageId + "/color.png");
    }

    public static boolean hasCacheFile(Context context, String imageId) {
        // Tests for cache.json, not cache.png, so for the same id this can disagree with
        // getCacheImagePath.
        String cacheFilePath = Util.getAppRoot(context) + imageId + "/cache.json";
        return Util.isFileExist(cacheFilePath);
    }

    public static void removeCacheFile(Context context, String imageId) {
        String cacheFilePath = Util.getAppRoot(context) + imageId + "/cache.json";
        String cacheImagePath = Util.getAppRoot(context) + imageId + "/cache.png";
        String recordFilePath = Util.getAppRoot(context) + imageId + "/record.txt";
        File cacheFile = new File(cacheFilePath);
        File cacheImage = new File(cacheImagePath);
        File recordFile = new File(recordFilePath);
        // The three deletes share one try block, so if one throws, the ones after it are not
        // attempted; the exception is printed and not passed to the caller.
        try {
            Util.deleteFile(cacheFile);
            Util.deleteFile(cacheImage);
            Util.deleteFile(recordFile);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static String getCacheFileJson(Context context, String imageId) {
        String cacheFilePath = Util.getAppRoot(context) + imageId + "/cache.json";
        return Util.readSdCardFile(cacheFilePath);
    }

    public static String getUserUploadFileJson(Context context, String imageId) {
        String cacheFilePath = Util.getAppRoot(context) + "user_upload" + "/" + imageId + "/image.json";
        return Util.readSdCardFile(cacheFilePath);
    }

    public static String getAssetFileJson(Context context, String imageId) {
        String cacheFilePath = "data/" + imageId + "/image.json";
        return Util.readAssetsFile(cacheFilePath, context);
    }

    public static void deleteMyworkImage(Context context, String imageId) {
        // Marks the row deleted instead of removing it, then deletes the working files.
        DbHelper.updateMyworkImageDeletedState(imageId, true);
        removeCacheFile(context, imageId);
    }

    public static void refreshMyworkImage(Context context, String imageId) {
        // Resets stored progress to 0 so the image reads as not started.
        DbHelper.saveOrUpdateImageProgress(imageId, 0.0F);
        removeCacheFile(context, imageId);
    }
}
