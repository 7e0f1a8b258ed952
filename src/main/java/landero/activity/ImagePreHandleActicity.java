/*
 * Preparation screen for a photo the user imports. Based on the "type" extra, it decodes either an
 * album content uri or a camera file path into a Bitmap and hands it to ImagePreHandleView. The
 * rotate button rotates the view. The done button writes the view's result to a PNG and opens
 * UserUploadActivity with that file's path. A static field holds the most recently created
 * instance for getActivity.
 */
package landero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import landero.R;
import landero.fragment.UserImportFragment;
import landero.util.Util;
import landero.view.ImagePreHandleView;

public class ImagePreHandleActicity extends AppCompatActivity{

    /**
     * Returns the crop screen now showing: each new instance replaces the last.
     */
    public static ImagePreHandleActicity getActivity() {
        return imagePreHandleActicity;
    }


    View btnRotate;
    View btnDone;
    View btnBack;
    Context context;
    ImagePreHandleView imagePreHandleView;
    String tempFilePath;
    public static ImagePreHandleActicity imagePreHandleActicity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so each newly created instance replaces the previous one
        // in the static field.
        imagePreHandleActicity = this;
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pre_handle_acticity);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        // With no type extra, the method returns right after setting the layout, so no image is
        // loaded and none of the buttons get listeners.
        if(type == -1) {
            return;
        }
        Bitmap photo = null;
        // A camera photo comes as a file path, an album pick as a content uri
        if(type == UserImportFragment.TYPE_FROM_ALBUM) {
            Uri uri = Uri.parse(intent.getStringExtra("uri"));
            photo = Util.getBitmapFromUri(this,uri);
        } else if(type == UserImportFragment.TYPE_FROM_CAMERA) {
            photo = Util.getScaleBitmap(this,intent.getStringExtra("path"));
        }

        imagePreHandleView = findViewById(R.id.image_pre_handle_view);
        // If decoding returned null, the view is left uninitialized. The done button does nothing
        // whenever getResultBitmap returns null.
        if (photo != null) {
            imagePreHandleView.init(photo);
        }
        btnRotate = findViewById(R.id.btn_rotate);
        btnDone = findViewById(R.id.btn_pre_handle_done);
        btnBack = findViewById(R.id.btn_back);
        btnRotate.setOnClickListener(v -> imagePreHandleView.rotate());
        btnDone.setOnClickListener(v -> {
            Bitmap showBitmap = imagePreHandleView.getResultBitmap();
            if (showBitmap != null) {
                saveTemp(showBitmap);
                Intent uploadIntent = new Intent(context, UserUploadActivity.class);
                // UserUploadActivity receives the saved PNG through the "path" extra.
                uploadIntent.putExtra("path", tempFilePath);
                startActivity(uploadIntent);

            }
        });
        bbase.usage().record("pre_handle_img_pv");
        btnBack.setOnClickListener(v -> finish());
    }

    /**
     * Always writes to the same "upload_temp.png" under the app root, so each save overwrites the
     * last one. The quality value 100 has no effect for lossless PNG. tempFilePath is set before
     * the stream opens, so even after a logged IOException the done button still starts the upload
     * screen with that path.
     */
    private void saveTemp(Bitmap showBitmap) {

        try {
            tempFilePath = Util.getAppRoot(this) + "upload_temp.png";
            FileOutputStream fos = new FileOutputStream(new File(tempFilePath));

            showBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }


    }
}
