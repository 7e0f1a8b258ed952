/*
 * Renders the user's current pixel-art progress into a bitmap and offers it for saving to the
 * gallery or sharing through Facebook, Instagram or any image-handling app. onCreate reads the
 * round's cached JSON, paints each cell into the bitmap, stamps a logo in the corner, and then
 * resets the cells to their unpainted state before handing them to the share view. Share buttons
 * set a flag that makes onResume try a back-to-share interstitial. The onResume and onPause pair
 * times each visible stretch for a stay-time usage event.
 */
package landero.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.R;
import landero.bbase.ads.AdPosition;
import landero.bbase.ads.AdsHelper;
import landero.bean.RoundData;
import landero.common.Settings;
import landero.manager.SoundManager;
import landero.util.OpStreamManager;
import landero.util.Util;
import landero.view.ShareCanvasView;

public class ShareActivity extends AppCompatActivity {
    /**
     * Side length in pixels of one cell in the rendered bitmap, set from 400 / col in onCreate.
     */
    int size;
    ShareCanvasView sv;
    RoundData roundData;
    OpStreamManager opStreamManager;
    String materialId;
    boolean saved = false;//是否已保存
    /**
     * Rendered picture shared by saveImg, generateShare and the Facebook photo; it is only created
     * when round data loads.
     */
    Bitmap bitmap;
    Canvas canvas;
    Toast toast;
    /**
     * Set on every onResume; sendRoundData subtracts it from the pause time.
     */
    private long mStartTime;
    /**
     * Set by any share button; no code here clears it, so once true every later resume tries the
     * back-to-share interstitial.
     */
    private boolean clickShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        // The material id names the folder under the app root that holds cache.json, and it also
        // becomes the saved image's title.
        materialId = getIntent().getStringExtra("materialId");
        opStreamManager = new OpStreamManager(ShareActivity.this, materialId);
        String cacheString = Util.readSdCardFile(Util.getAppRoot(this) + materialId + "/cache.json");
        Gson gson = new Gson();
        // When no RoundData is parsed, the whole block below is skipped: the bitmap stays null,
        // the share view gets no data and no ads are requested.
        roundData = gson.fromJson(cacheString, RoundData.class);
        //获取当前绘画结果bitmap
        if (roundData != null) {
            // Integer division, so the width rounds down: col 30 gives size 13 and a
            // 390-pixel-wide bitmap, while col 50 gives size 8 and exactly 400. Height follows the
            // row count at the same cell size.
            size = 400 / roundData.col;
            float width = roundData.col * size;
            float height = roundData.row * size;
            bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#ffffff"));
            Paint paint = new Paint();
            //绘制颜色
            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    String color;
                    // An unpainted cell shows entry [1] of its target color at alpha 100 of 255, a
                    // faint hint. A painted cell shows entry [0] of the color it was actually
                    // filled with (curId) at full opacity.
                    if (!roundData.map.get(i).get(j).selected) {
                        color = roundData.colors.get(roundData.map.get(i).get(j).id)[1];
                        paint.setColor(Color.parseColor(color));
                        paint.setAlpha(100);
                    } else {
                        color = roundData.colors.get(roundData.map.get(i).get(j).curId)[0];
                        paint.setColor(Color.parseColor(color));
                        paint.setAlpha(255);
                    }
                    // Cell (i, j) fills the square from column j and row i scaled by size.
                    // Adjacent cells share edges, so no gaps are left.
                    canvas.drawRect(size * j, size * i, size * (j + 1), size * (i + 1), paint);
                }
            }
            //绘制标志logo
            Bitmap sign = BitmapFactory.decodeResource(getResources(), R.drawable.sign);
            Matrix m = new Matrix();
            // The logo is scaled to 30% of the bitmap width. For example, a 400-pixel bitmap and a
            // 200-pixel logo give s = 0.6, so the logo is drawn 120 pixels wide.
            float s = (size * roundData.col) * 0.3f / sign.getWidth();
            m.postScale(s, s);
            // Places the scaled logo with a 10-pixel margin from the bottom-right corner. With the
            // example above, its left edge sits at 400 - 120 - 10 = 270.
            m.postTranslate(width - sign.getWidth() * s - 10, height - sign.getHeight() * s - 10);
            canvas.drawBitmap(sign, m, null);
            //显示材料
            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    // This runs only after the bitmap is drawn, because drawing needs the painted
                    // state. It clears selection and resets curId to the target id, so the share
                    // view receives the material in its unpainted form.
                    roundData.map.get(i).get(j).selected = false;
                    roundData.map.get(i).get(j).curId = roundData.map.get(i).get(j).id;
                }
            }
            sv = findViewById(R.id.share_canvas_view);
            sv.setData(roundData, opStreamManager);
            bbase.usage().record("share_activity_pv");

            showBannerAds();

            // Logs whether an interstitial is currently allowed before the show attempt, so the
            // analytics can compare chances against shows.
            AdsHelper.recordAds("before_interstitial", "enter_share_interstitial", AdsHelper.getIns().canShowInterstitialAds());
            AdsHelper.getIns().checkAndShowInterstitialAds(AdPosition.enter_share_interstitial, this);
        }
    }

    private void showBannerAds() {
        // Paying users get no banner; the ad views are left untouched for them.
        if (!Settings.isPurchaseUser()) {
            FrameLayout container = findViewById(R.id.ad_container);
            AdView adView = findViewById(R.id.ad_view);
            AdsHelper.recordAds("before_native", "share_banner_native", true);
            AdsHelper.getIns().showNativeAds(adView, container, AdPosition.share_banner_native, AdTemplate.feeds_banner_60);
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the intent in the default category.
        return list.size() > 0;
    }

    private void generateShare() {
        // Always writes to the same share.png under the app root, overwriting the previous export.
        String shareFilePath = Util.getAppRoot(this) + "share.png";
        try {
            FileOutputStream out = new FileOutputStream(new File(shareFilePath));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //保存图片
    private void saveImg() {
        // The gallery entry takes materialId as its title. Repeat inserts are prevented by the
        // saved flag in onClick.
        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, materialId, "Pixel Art");
    }

    private void toast(int r) {
        // One Toast is reused, so a new message replaces the visible text instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(r);
        toast.show();
    }

    private void toast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * Dispatches on the clicked view's id. The path must match the one generateShare writes,
     * because the Instagram and more branches wrap that file in a content URI.
     */
    public void onClick(View v) {
        String shareFilePath = Util.getAppRoot(this) + "share.png";
        Uri uri;
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
                onBackPressed();

                break;
            case R.id.save_btn:
                SoundManager.getSoundManager(this).playShort(SoundManager.SHARE_SAVE);
                // Saving is allowed once per activity instance; later taps only show the
                // already-saved toast.
                if (saved) {
                    toast(R.string.toast_already_save);
                } else {
                    bbase.usage().record("save_btn_click");
                    saveImg();
                    toast(R.string.toast_save_to_album);
                    saved = true;
                }

                break;
            case R.id.share_facebook_btn:
                SoundManager.getSoundManager(this).playShort(SoundManager.SHARE_SHARE);
                bbase.usage().record("share_btn_click", "facebook");
                // Preloads the return interstitial before leaving for another app, so it can be
                // ready when onResume checks clickShareButton.
                requestBackToShareAds();

                try {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    ShareDialog shareDialog = new ShareDialog(this);

                    // AUTOMATIC lets the Facebook SDK pick the dialog form. share_success is
                    // recorded as soon as the dialog is shown, not when the post completes.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    bbase.usage().record("share_success");
                } catch (Exception e) {
                    bbase.usage().record("share_failed");
                    toast("Make sure you have facebook installed and logged-in");
                    e.printStackTrace();
                }
                break;
            case R.id.share_instagram_btn:
                SoundManager.getSoundManager(this).playShort(SoundManager.SHARE_SHARE);
                bbase.usage().record("share_btn_click", "instagram");
                requestBackToShareAds();

                // The PNG must exist before the URI is made, because the receiving app reads the
                // file through it.
                generateShare();
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                File media = new File(shareFilePath);
                // The authority must match the FileProvider declared in the manifest, and the file
                // must lie inside its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", media);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Restricts the send intent to that one package, so the chooser offers only that
                // app.
                intent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(intent, "Share to"));
                bbase.usage().record("share_success");
                break;

            case R.id.share_more_btn:
                SoundManager.getSoundManager(this).playShort(SoundManager.SHARE_SHARE);
                bbase.usage().record("share_btn_click", "more");
                requestBackToShareAds();

                generateShare();
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                media = new File(shareFilePath);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", media);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share to"));
                bbase.usage().record("share_success");
                break;
        }
    }

    private void requestBackToShareAds() {
        clickShareButton = true;
        // Only requests the ad here; showing it is left to onResume once the user comes back.
        AdsHelper.getIns().checkAndRequestAds(AdPosition.back_to_share_interstitial);
    }

    private void sendRoundData() {
        // Counts as a first open only when the stored value is exactly 0; the -1 default for a
        // missing key gives false.
        boolean isFirstOpen = SharePreUtils.getInstance().getInt(WelcomeActivity.FIRST_OPEN_STATUS, -1) == 0;

        // Measures from the latest onResume; for example, a resume at t and a pause at t + 30000
        // report 30000 ms.
        long stayTime = System.currentTimeMillis() - mStartTime;
        Map<String, Object> params = new HashMap<>();

        params.put("stay_time", stayTime);
        params.put("is_first_open", isFirstOpen);

        bbase.usage().record("share_activity_stay_time", params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires on every pause, including leaving for a share target, so one visit can send
        // several stay-time records.
        sendRoundData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clickShareButton) {
            AdsHelper.recordAds("before_interstitial", "back_to_share_interstitial", AdsHelper.getIns().canShowInterstitialAds());
            AdsHelper.getIns().checkAndShowInterstitialAds(AdPosition.back_to_share_interstitial, this);
        }
        // Reset after the ad check on every resume, so each visible stretch is timed on its own.
        mStartTime = System.currentTimeMillis();
    }
}
