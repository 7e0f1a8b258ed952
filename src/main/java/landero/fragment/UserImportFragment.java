/*
 * Offers two ways to bring in a picture, a camera capture or a pick from the device's content, and
 * forwards the result to ImagePreHandleActicity. Each button starts an external activity for
 * result with its own request code; onActivityResult matches that code and passes either a file
 * path (camera) or a content URI string (gallery), plus a type constant telling which extra was
 * sent. The camera writes into a fixed temporary file that is found again by the same path when
 * the result arrives.
 */
package landero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import landero.R;
import landero.activity.ImagePreHandleActicity;
import landero.util.Util;

public class UserImportFragment extends Fragment {

    private View mRootView;

    /**
     * Request codes route results in onActivityResult; the TYPE_ values are a separate set sent as
     * the "type" extra.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    private static final int GET_PHOTO_FROM_ALBUM = 2;

    public static final int TYPE_FROM_CAMERA = 3;
    public static final int TYPE_FROM_ALBUM = 4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_user_import, container, false);
        // Stored here because fromCamera, getTempImage and onActivityResult all read this field,
        // so they need onCreateView to have run.
        context = getContext();
        mRootView.findViewById(R.id.btn_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCamera();
            }
        });
        mRootView.findViewById(R.id.btn_from_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromAlbum();
            }
        });
        return mRootView;
    }

    Context context;

    /**
     * Always the same path, "temp.jpg" under the app root; createNewFile leaves an existing file
     * alone, so each capture overwrites the last and the result handler finds it by calling this
     * again.
     */
    private File getTempImage() {
        String appRoot = Util.getAppRoot(context);
        String fileName = appRoot + "temp.jpg";
        File f = new File(fileName);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    private void fromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared with this name in the manifest, or
        // getUriForFile throws; the camera app writes through this URI.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                getTempImage());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, ImagePreHandleActicity.class);
                    intent.putExtra("path", getTempImage().getPath());
                    intent.putExtra("type", TYPE_FROM_CAMERA);
                    startActivity(intent);
                }
                break;
            case GET_PHOTO_FROM_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked content's URI is forwarded as a string, not copied to a file
                    // here.
                    Uri uri = data.getData();
                    if (uri == null) {
                        Toast.makeText(context, "No picture was taken.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, ImagePreHandleActicity.class);
                        intent.putExtra("uri", uri.toString());
                        intent.putExtra("type", TYPE_FROM_ALBUM);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }
}
