/*
 * Converts a picture chosen by the user into a cross-stitch style grid and saves it for drawing.
 * The image at the intent's "path" extra is decoded once into sourceImage. Each slider release
 * scales it into a size-by-size bitmap, hands its bytes and the colour count to the native JniUtil
 * converter, and paints the returned cell grid into the preview view. The latest converter output
 * is kept in result, which the finish button writes out as JSON plus colour and gray PNGs in a new
 * folder before it opens the drawing screen.
 */
package landero.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import jni.util.ImageResultData;
import jni.util.JniUtil;

import landero.R;
import landero.bean.ImageData;
import landero.util.Util;
import landero.view.UserUploadPreviewView;

public class UserUploadActivity extends AppCompatActivity {

    JniUtil jni;
    UserUploadPreviewView imageHolder;
    Bitmap sourceImage;
    Bitmap tempPixelImage;
    /**
     * Most recent converter output. It is replaced on every updateImageData that gets past bitmap
     * allocation, and the finish button reads it.
     */
    ImageResultData result;
    UserUploadActivity context;
    /**
     * Bounds that the sliders map onto: 10 to 30 colours and a cell size of 60 to 200. colorNum
     * and size hold the current picks and start at 20 and 100.
     */
    int colorMin = 10;
    int colorMax = 30;
    int sizeMin = 60;
    int sizeMax = 200;
    int colorNum = 20;
    int size = 100;
    TextView sizeTextView, colorNumTextView;

    View btnBack;

    static {
        // Runs once when the class is loaded, so the native library is loaded before any instance
        // makes a JniUtil call.
        System.loadLibrary("ImgPixel-lib");
    }

    public UserUploadActivity() {
        jni = new JniUtil();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_upload);
        String path = getIntent().getStringExtra("path");
        // decodeFile returns null when the file cannot be decoded, and in that case
        // updateImageData closes the screen instead of converting.
        sourceImage = BitmapFactory.decodeFile(path);
        imageHolder = findViewById(R.id.image_holder);
        imageHolder.setImage(sourceImage);
        // initSeekBar also runs the first conversion with the default values, so the preview shows
        // a grid as soon as the screen opens.
        initSeekBar();
        initEvents();
        jni.initImgStitcher();
        bbase.usage().record("convert_user_image");
    }

    private void initEvents() {
        View finishButton = findViewById(R.id.btn_finished);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time-based id names both the storage folder and the record DrawActivity is
                // started with.
                String id = "up_" + System.currentTimeMillis();
                ImageData imageData = result.toImageData();
                Gson gson = new Gson();
                String data = gson.toJson(imageData);
                Bitmap colorBitmap = imageData.getColorBitmap();
                Bitmap grayBitmap = imageData.getGrayBitmap();
                String storePath = Util.getAppRoot(context) + "user_upload/" + id + "/";
                // image.json is written first, then color.png, then gray.png. An IOException prints
                // a trace and skips the remaining files, and the drawing screen is not opened.
                try {
                    Util.createFile(storePath, "image.json");
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(storePath + "image.json"));
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    FileOutputStream colorOut = new FileOutputStream(new File(storePath + "color.png"));
                    colorBitmap.compress(Bitmap.CompressFormat.PNG, 100, colorOut);
                    colorOut.flush();
                    colorOut.close();

                    FileOutputStream grayOut = new FileOutputStream(new File(storePath + "gray.png"));
                    grayBitmap.compress(Bitmap.CompressFormat.PNG, 100, grayOut);
                    grayOut.flush();
                    grayOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                DrawActivity.startActivity(context, id);
                // Closes the preprocessing screen as well as this one, leaving DrawActivity in
                // their place.
                ImagePreHandleActicity.getActivity().finish();
                context.finish();
                bbase.usage().record("finished_convert_user_image", id);
            }
        });
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    private void initSeekBar() {
        SeekBar sizeSeekBar = findViewById(R.id.size_seek_bar);
        SeekBar colorNumSeekBar = findViewById(R.id.color_seek_bar);
        // This is the inverse of the listeners' mapping and assumes progress runs from 0 to 100.
        // colorNum 20 gives (20-10)/20*100 = 50, and size 100 gives (100-60)/140*100 = 28.57,
        // truncated to 28.
        int initColorNumProgress = (int) ((float) (colorNum - colorMin) / (colorMax - colorMin) * 100);
        int initSizeProgress = (int) ((float) (size - sizeMin) / (sizeMax - sizeMin) * 100);
        colorNumSeekBar.setProgress(initColorNumProgress);
        sizeSeekBar.setProgress(initSizeProgress);
        sizeTextView = findViewById(R.id.size_text);
        colorNumTextView = findViewById(R.id.color_num_text);
        sizeTextView.setText("" + size);
        colorNumTextView.setText("" + colorNum);
        updateImageData(colorNum, size, sourceImage);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Linear map from progress to cell size, truncated. Progress 28 gives 60 +
                // 0.28*140 = 99.2, so 99, and progress 100 gives 200. Only the field and label
                // change here.
                size = (int) (sizeMin + (float) progress / 100 * (sizeMax - sizeMin));
                sizeTextView.setText("" + size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The conversion runs once when the finger lifts, rather than on each progress
                // step.
                updateSize();
            }
        });

        colorNumSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorNum = (int) (colorMin + (float) progress / 100 * (colorMax - colorMin));
                colorNumTextView.setText("" + colorNum);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateColorNum();
            }
        });
    }

    private void updateColorNum() {
        updateImageData(colorNum, size, sourceImage);
    }

    private void updateSize() {
        updateImageData(colorNum, size, sourceImage);
    }

    /**
     * If the bitmap cannot be allocated, the method returns early and leaves result and the
     * preview unchanged.
     */
    private void updateImageData(int colorNum, int size, Bitmap sourceImage) {
        if (sourceImage == null) {
            finish();
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Canvas tempCanvas = new Canvas(bitmap);
        Matrix tempMatrix = new Matrix();
        // The scale comes from the width alone, so the image always fills the square across. A
        // 400x600 source at size 100 gets rate 0.25 and draws at 100x150, so the bottom 50 rows
        // fall outside the canvas. A source wider than it is tall leaves the lower part
        // transparent.
        float rate = (float) size / sourceImage.getWidth();
        tempMatrix.postScale(rate, rate);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        tempCanvas.drawBitmap(sourceImage, tempMatrix, paint);
        byte[] srcBytes = jni.Bitmap2Bytes(bitmap);
        result = jni.CrossStitchedImg(srcBytes, bitmap.getWidth(), bitmap.getHeight(), colorNum);
        updateImageView(result);
    }

    private void updateImageView(ImageResultData result) {
        // Holds one pixel per grid cell, so the preview bitmap is col pixels wide and row pixels
        // tall.
        tempPixelImage = Bitmap.createBitmap(result.col,
                result.row, Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(tempPixelImage);
        Paint paint = new Paint();
        for (int i = 0; i < result.row; i++)
            for (int j = 0; j < result.col; j++) {
                // map is row-major with one palette index per cell. With col 100, the cell in row
                // 2, column 5 reads map[205] and is painted with the colour at that index.
                paint.setColor(result.colors[result.map[(result.col) * i + j]]);
                tempCanvas.drawRect(j, i, (j + 1), (i + 1), paint);
            }
        imageHolder.setImage(tempPixelImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
