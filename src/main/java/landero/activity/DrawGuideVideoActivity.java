/*
 * Full-screen guide that shows five raw video clips as ViewPager pages, with a row of dots marking
 * the current page. onCreate records that the guide was played and defers building until the first
 * global layout. initView then inflates one page per clip, with a thumbnail, a VideoView and a
 * close button, and adds one dot per page. playByPosition and the page listener share lastPos:
 * each page change stops the previous clip and loops the newly selected one, while the listener
 * moves the enabled dot.
 */
package landero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.List;

import landero.R;
import landero.adapter.GuideDialogPagerAdapter;
import landero.util.Util;

public class DrawGuideVideoActivity extends AppCompatActivity {
    Activity context;
    ArrayList<VideoView> videoViewArrayList;
    ArrayList<View> imageArrayList;
    int lastPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_popup_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // The played flag is stored as soon as the screen is created, before any clip plays.
        SharePreUtils.getInstance().putBoolean("has_played_guide", true);
        // The listener removes itself on its first call, so initView runs once per layout cycle of
        // this activity.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initView();
            }
        });
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context,DrawGuideVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Creates the parallel lists that playByPosition indexes. They must be non-null before
     * playByPosition is called, and clear() sets them back to null.
     */
    public void init(){
        videoViewArrayList = new ArrayList<>();
        imageArrayList = new ArrayList<>();
        lastPos = 0;
    }

    public void clear(){
        videoViewArrayList = null;
        imageArrayList = null;
        lastPos = 0;
    }

    public void initView() {

        // Skips building if the activity is already finishing by the time the first layout fires.
        if(context != null && !context.isFinishing()){
        init();

        bbase.usage().record("guide_video_pv");
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewPager viewPager = findViewById(R.id.guide_viewpager);
        final LinearLayout mLinearLayout = findViewById(R.id.circle_point_layout);
        int[] guidRes = new int[]{R.raw._01, R.raw._02, R.raw._03, R.raw._04, R.raw._05};
        List<View> viewList = new ArrayList<>();
        for (int drawId : guidRes) {
            View guideItem = inflater.inflate(R.layout.guide_popup_detail, null);
            final ImageView imageView = guideItem.findViewById(R.id.placeholder);
            // The same android.resource URI, built from the package name and raw id, feeds both
            // the thumbnail extraction and the VideoView.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + drawId);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            // getFrameAtTime takes microseconds, so 1000000 asks for the sync frame nearest to one
            // second into the clip.
            Glide.with(context).load(mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)).into(imageView);
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Thumbnails and VideoViews are appended in page order, so index i in either list is
            // page i.
            imageArrayList.add(imageView);
            final VideoView mVideoView = guideItem.findViewById(R.id.video_view);
            mVideoView.setVideoURI(uri);
            mVideoView.setZOrderOnTop(true);
            videoViewArrayList.add(mVideoView);

            viewList.add(guideItem);
            View mImageView = new View(context);
            mImageView.setBackgroundResource(R.drawable.circle_point_selector);
            mImageView.setEnabled(false);

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Util.dip2px(context, 10), Util.dip2px(context, 10));
            // Every dot except the first gets a 10-pixel left margin. The dot size is 10 dp,
            // converted through Util.dip2px, but the margin is raw pixels.
            if (drawId != guidRes[0]) {
                mParams.leftMargin = 10;
            }

            mLinearLayout.addView(mImageView, mParams);
            View closeBtn = guideItem.findViewById(R.id.close_dialog);
            closeBtn.setOnClickListener(v -> closeDialog());

        }
        final GuideDialogPagerAdapter mGuidePagerAdapter = new GuideDialogPagerAdapter(viewList);
        viewPager.setAdapter(mGuidePagerAdapter);

        // With five pages, a limit of 4 keeps every page alive, so the VideoViews held in
        // videoViewArrayList stay attached while the user swipes.
        viewPager.setOffscreenPageLimit(4);
            //默认选中第一个点
        mLinearLayout.getChildAt(0).setEnabled(true);
        // lastPos is 0 here, so the call stops and hides clip 0 and then shows and starts that
        // same view from the beginning.
        playByPosition(0);
// 添加滑动监听  viewpager左右切换时，改变图片的正确显示，改变小点
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // mNum remembers which dot is enabled so that only that dot is disabled when the page
            // changes.
            int mNum = 0;

            @Override
            public void onPageSelected(int i) {
                mLinearLayout.getChildAt(mNum).setEnabled(false);
                mLinearLayout.getChildAt(i).setEnabled(true);
                mNum = i;
                playByPosition(i);
                //Use this record switch guide video
                bbase.usage().record("switch_guide_video", i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        }
    }

    /**
     * Closing any page's button finishes the whole activity.
     */
    public void closeDialog() {
        finish();

    }

    /**
     * Moving from page 1 to page 3 stops and hides clip 1, shows clip 3, restarts it at 0 and sets
     * lastPos to 3. Only the selected clip is ever visible and playing.
     */
    private void playByPosition(int i){
        VideoView last = videoViewArrayList.get(lastPos);
        last.stopPlayback();
        last.setVisibility(View.INVISIBLE);
        VideoView now = videoViewArrayList.get(i);

        now.setVisibility(View.VISIBLE);
        now.seekTo(0);
        now.start();
        // Restarting from 0 on completion makes the clip loop. Setting the listener on each
        // selection replaces the one set before on that view.
        now.setOnCompletionListener(mediaPlayer -> {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        });

        lastPos = i;
    }
}
