/*
 * Imports a picture through the Import tab's album button and follows it through the crop screen
 * and the upload screen to the drawing screen. The test then reads the saved result from disk and
 * checks its grid size, its palette and its images. pickFromAlbum answers the album request with a
 * chosen file, and photo writes a two-colour PNG to use as that file. A file that is not an image
 * must stop at the crop screen.
 */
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
    static Activity pickFromAlbum(Activity main, File photo) throws Exception {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        main.findViewById(R.id.btn_from_albums).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", album.intent.getType());
        // The album's answer is given back as RESULT_OK with the file's Uri as data, as if the
        // user had picked it. The next screen after 100 ms is returned.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return AppStart.next(main, Duration.ofMillis(100));
    }

    /** A photo: orange above, white below. */
    static File photo(Context any) throws Exception {
        // The bitmap is filled white first. The clip then limits drawColor to rows 0 to 239, so
        // only the top half of the 640 by 480 image turns orange.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 640, 240);
        canvas.drawColor(0xffff8800);
        // Each call writes to the same photo.png in the cache directory, replacing the one before.
        File file = new File(any.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the two colours come back exactly as #ff8800 and #ffffff. The
            // quality argument of 100 does not matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void eachPhotoBecomesAPixelPictureOfItsColoursThatOpensForColouring() throws Exception {
        Activity main = AppStart.mainScreen();
        List<Activity> steps = new ArrayList<>();
        Activity draw = null;
        // The same photo is imported twice. Each pass must go crop, then upload, then draw, and
        // draw keeps the drawing screen from the last pass.
        for (int i = 0; i < 2; i++) {
            Activity crop = pickFromAlbum(main, photo(main));
            assertTrue(crop instanceof ImagePreHandleActicity);
            // A frame runs before done is clicked, so the crop view is laid out when it handles
            // the click.
            AppStart.frame(crop);
            crop.findViewById(R.id.btn_pre_handle_done).performClick();
            Activity upload = AppStart.next(crop, Duration.ofMillis(100));
            assertTrue(upload instanceof UserUploadActivity);
            upload.findViewById(R.id.btn_finished).performClick();
            draw = AppStart.next(upload, Duration.ofMillis(100));
            steps.add(crop);
            steps.add(upload);
        }
        // only the drawing screen is left above the main screen
        for (Activity step : steps) assertTrue(step.isFinishing());

        // The drawing screen's image id names the folder the import was saved in,
        // user_upload/<id>/ under the app root.
        String id = draw.getIntent().getStringExtra(DrawActivity.IMAGE_ID);
        assertTrue(id.startsWith("up_"));
        String dir = Util.getAppRoot(draw) + "user_upload/" + id + "/";
        ImageData picture = new Gson().fromJson(Util.readSdCardFile(dir + "image.json"), ImageData.class);
        // The 640 by 480 photo is expected to become a 100 by 100 grid.
        assertEquals(100, picture.row);
        assertEquals(100, picture.col);
        Set<String> colours = new HashSet<>();
        // Only the first string of each palette entry, its colour, is compared.
        for (String[] colour : picture.colors) colours.add(colour[0]);
        assertEquals(Set.of("#ff8800", "#ffffff"), colours);
        Set<Integer> used = new HashSet<>();
        for (int[] row : picture.map) for (int index : row) used.add(index);
        // Every palette index appears in the map, because the number of distinct indices equals
        // the palette size.
        assertEquals(picture.colors.size(), used.size());
        assertTrue(new File(dir + "gray.png").exists() && new File(dir + "color.png").exists());
    }

    @Test
    public void aFileThatIsNoPictureGoesNoFurther() throws Exception {
        // A text file is written to the cache directory and picked as if it were a photo.
        Context any = RuntimeEnvironment.getApplication();
        File text = new File(any.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        Activity crop = pickFromAlbum(AppStart.mainScreen(), text);
        AppStart.frame(crop);
        crop.findViewById(R.id.btn_pre_handle_done).performClick();
        // The crop screen still opens, but pressing done leads to no next screen.
        assertNull(AppStart.next(crop, Duration.ofMillis(100)));
    }
}
