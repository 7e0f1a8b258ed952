package landero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import landero.AppStart;
import landero.AppTestRunner;
import landero.R;
import landero.bean.ImageData;
import landero.util.Util;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

    /** Picks the file from the album on the Import tab; the screen that the pick opens. */
    static Activity pickFromAlbum(File photo) throws Exception {
        Activity main = AppStart.mainScreen();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        main.findViewById(R.id.btn_from_albums).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", album.intent.getType());
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return AppStart.next(main, Duration.ofMillis(100));
    }

    /** A photo: a sky, a sun and a field, with soft edges. */
    static File photo(Context any) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int y = 0; y < 480; y++) {
            paint.setColor(y < 300 ? Color.rgb(90 + y / 4, 150 + y / 5, 235) : Color.rgb(40, 140 + (y - 300) / 3, 50));
            canvas.drawLine(0, y, 640, y, paint);
        }
        paint.setColor(Color.rgb(255, 200, 40));
        canvas.drawCircle(320, 200, 90, paint);
        File file = new File(any.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photoBecomesAPixelPictureThatOpensForColouring() throws Exception {
        Activity crop = pickFromAlbum(photo(RuntimeEnvironment.getApplication()));
        assertTrue(crop instanceof ImagePreHandleActicity);
        AppStart.frame(crop);
        crop.findViewById(R.id.btn_pre_handle_done).performClick();
        Activity upload = AppStart.next(crop, Duration.ofMillis(100));
        assertTrue(upload instanceof UserUploadActivity);

        upload.findViewById(R.id.btn_finished).performClick();
        Activity draw = AppStart.next(upload, Duration.ofMillis(100));
        String id = draw.getIntent().getStringExtra(DrawActivity.IMAGE_ID);
        assertTrue(id.startsWith("up_"));
        String dir = Util.getAppRoot(draw) + "user_upload/" + id + "/";
        ImageData picture = new Gson().fromJson(Util.readSdCardFile(dir + "image.json"), ImageData.class);
        assertEquals(100, picture.row);
        assertEquals(100, picture.col);
        assertTrue(picture.colors.size() <= 20 && picture.colors.size() > 3);
        Set<Integer> used = new HashSet<>();
        for (int[] row : picture.map) for (int index : row) used.add(index);
        assertEquals(picture.colors.size(), used.size());
        assertTrue(new File(dir + "gray.png").exists() && new File(dir + "color.png").exists());
    }

    @Test
    public void aFileThatIsNoPictureGoesNoFurther() throws Exception {
        Context any = RuntimeEnvironment.getApplication();
        File text = new File(any.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        Activity crop = pickFromAlbum(text);
        AppStart.frame(crop);
        crop.findViewById(R.id.btn_pre_handle_done).performClick();
        assertNull(AppStart.next(crop, Duration.ofMillis(100)));
    }
}
