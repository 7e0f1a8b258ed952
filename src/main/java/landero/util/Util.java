package landero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import landero.bean.Pixel;
import landero.bean.RoundData;

public class Util {
    /** The largest side of a photo that is decoded for cropping. */
    private static final int MAX_PHOTO_SIDE = 1080;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** The app's working folder, with a trailing "/"; it exists once this returns. */
    public static String getAppRoot(Context context) {
        File root = context.getFilesDir();
        root.mkdirs();
        return root.getAbsolutePath() + "/";
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /** Creates dirPath (ending in "/") and the empty file fileName in it, when absent. */
    public static void createFile(String dirPath, String fileName) throws IOException {
        new File(dirPath).mkdirs();
        new File(dirPath + fileName).createNewFile();
    }

    public static void deleteFile(File file) {
        if (file.exists()) file.delete();
    }

    /** The file as UTF-8 text, or null when it can't be read. */
    public static String readSdCardFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The asset as UTF-8 text, or null when it can't be read. */
    public static String readAssetsFile(String assetPath, Context context) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            byte[] buf = new byte[in.available()];
            int n, off = 0;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) off += n;
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String assetPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The picture behind a content uri, shrunk to at most MAX_PHOTO_SIDE; null when unreadable. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picture file, shrunk to at most MAX_PHOTO_SIDE; null when unreadable. */
    public static Bitmap getScaleBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PHOTO_SIDE) sample *= 2;
        return sample;
    }

    /** True when color (#rrggbb) is at least as light as refColor, so that dark text suits it. */
    public static boolean compareColor(String color, String refColor) {
        return luminance(Color.parseColor(color)) >= luminance(Color.parseColor(refColor));
    }

    private static double luminance(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    /**
     * The price of one week of a plan that costs price for days days, written as the store
     * writes price: "$9.99" over 30 days gives "$2.33". An unreadable price is returned as given.
     */
    public static String getWeekPriceFromDays(String price, float days) {
        Matcher m = Pattern.compile("(\\d+(?:[.,]\\d+)?)").matcher(price);
        if (!m.find()) return price;
        String number = m.group(1);
        boolean comma = number.contains(",");
        double value = Double.parseDouble(number.replace(',', '.'));
        String week = String.format(Locale.US, "%.2f", value * 7 / days);
        if (comma) week = week.replace('.', ',');
        return price.substring(0, m.start()) + week + price.substring(m.end());
    }

    /**
     * Saves the game: &lt;root&gt;&lt;id&gt;/cache.json, and cache.png, its thumbnail with one pixel a
     * cell: painted cells in the chosen colour, the others in their gray.
     */
    public static void cacheRoundData(Context context, RoundData roundData, String imageId) {
        if (roundData == null) return;
        String dir = getAppRoot(context) + imageId + "/";
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + "cache.json")) {
            out.write(new Gson().toJson(roundData).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(roundData.col, roundData.row, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                Pixel pixel = roundData.map.get(i).get(j);
                paint.setColor(Color.parseColor(pixel.selected ? roundData.colors.get(pixel.curId)[0] : roundData.colors.get(pixel.id)[1]));
                canvas.drawRect(j, i, j + 1, i + 1, paint);
            }
        }
        try (FileOutputStream out = new FileOutputStream(dir + "cache.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
