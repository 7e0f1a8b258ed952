/*
 * Loads the Pixeled font from the app's assets on the first request and keeps it in a static
 * cache, so later calls reuse the same Typeface.
 */
package landero.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class FontHelper {

  public static final String PIXELED = "font/Pixeled.ttf";
  private static SimpleArrayMap<String, Typeface> cacheFont = new SimpleArrayMap<>();

  public static Typeface getFont(Context context, String name) {
    if (!cacheFont.containsKey(PIXELED)) {
      // not cached yet, load from assets
      try {
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
            PIXELED);
        cacheFont.put(PIXELED, typeface);
      } catch (Exception e) {
        e.printStackTrace();
        // A failed load returns null and caches nothing, so the next call reads the assets again.
        return null;
      }
    }
    return cacheFont.get(PIXELED);
  }
}
