/*
 * Draws the image given to setImage as large as fits, centred, with bitmap filtering and
 * anti-aliasing off.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Shows a picture fitted into the view without filtering, so that pixel cells stay sharp. */
public class UserUploadPreviewView extends View {
    private Bitmap image;
    private final Paint paint = new Paint();
    private final Rect dst = new Rect();

    public UserUploadPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setFilterBitmap(false);
        paint.setAntiAlias(false);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) return;
        // A 16x8 image in a 300x200 view gets scale min(18.75, 25) = 18.75, so it is drawn 300x150
        // at (0, 25)-(300, 175).
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // A null source rect draws the whole bitmap into dst.
        canvas.drawBitmap(image, null, dst, paint);
    }
}
