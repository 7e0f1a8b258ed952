/*
 * Shows a full-screen popup of five guide videos, only while a stored flag is unset. showDialog
 * builds one ViewPager page per raw video, with a still frame as placeholder, a VideoView and a
 * close button, and adds one dot per page to an indicator row. Page changes move the enabled dot
 * and hand playback to playByPosition. isShow, the two lists and lastPos are shared state: init
 * sets them when the popup opens and the dismiss listener resets them, so a second showDialog is
 * refused while one is open.
 */
package landero.activity_assist;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.List;

import landero.R;
import landero.adapter.GuideDialogPagerAdapter;
import landero.util.Util;

public class DrawActGuideHelper {

    /**
     * Popup currently built; closeDialog dismisses it, and its dismiss listener resets the shared
     * state.
     */
    PopupWindow popupWindow;

    /**
     * True from init until the popup is dismissed; showDialog returns early while it is set.
     */
    boolean isShow = false;

    /**
     * One VideoView per page, indexed by page position for playByPosition.
     */
    ArrayList<VideoView> videoViewArrayList;
    ArrayList<View> imageArrayList;
    /**
     * Page whose video was last started; playByPosition stops it before starting the next one.
     */
    int lastPos = 0;

    Activity context;

    public DrawActGuideHelper(Activity context) {
        this.context = context;
        SharePreUtils sharePreUtils = SharePreUtils.getInstance();
        boolean hasPlay = sharePreUtils.getBoolean("has_played_guide", false);
        if (!hasPlay) {
            // Deferred to the first layout pass because showAtLocation needs the anchor view
            // attached to a window.
            context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showDialog();
                    // The flag is stored after showDialog returns, so later constructions skip the
                    // listener entirely.
                    sharePreUtils.putBoolean("has_played_guide", true);
                }

            });
        }
    }

    public void init() {
        isShow = true;
        videoViewArrayList = new ArrayList<>();
        imageArrayList = new ArrayList<>();
        lastPos = 0;
    }

    /**
     * Runs from the dismiss listener; playByPosition must not be called after this because the
     * video list is null.
     */
    public void clear() {
        videoViewArrayList = null;
        imageArrayList = null;
        lastPos = 0;
    }

    public void showDialog() {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (isShow == true) {
            return;
        }
        // The lists must exist before the loop below adds a view to each of them for every page.
        init();
        bbase.usage().record("guide_video_pv");
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.guide_popup_view, null);
        ViewPager viewPager = v.findViewById(R.id.guide_viewpager);
        LinearLayout mLinearLayout = v.findViewById(R.id.circle_point_layout);

        // The order of these raw resources sets the page order and the dot order.
        int[] ids = {R.raw._01, R.raw._02, R.raw._03, R.raw._04, R.raw._05};

        List<View> list = new ArrayList<>();

        for (int id : ids) {
            View vv = inflater.inflate(R.layout.guide_popup_detail, null);
            ImageView imageView = vv.findViewById(R.id.placeholder);
            // An android.resource URI lets the same raw video feed both the frame retriever and
            // the VideoView.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);

            // show a frame of the video as placeholder until it plays
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            // getFrameAtTime takes microseconds, so this loads the sync frame nearest to one
            // second into the placeholder.
            Glide.with(context).load(mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC))
                    .into(imageView);
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageArrayList.add(imageView);

            VideoView videoView = vv.findViewById(R.id.video_view);
            videoView.setVideoURI(uri);
            // Puts the video surface above the window so it shows inside the popup; it also draws
            // over any sibling views.
            videoView.setZOrderOnTop(true);
            videoViewArrayList.add(videoView);

            list.add(vv);
            View child = new View(context);
            child.setBackgroundResource(R.drawable.circle_point_selector);
            // Every dot starts disabled; the enabled state marks the current page and is switched
            // in onPageSelected.
            child.setEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dip2px(context, 10), Util.dip2px(context, 10));
            // Resource ids differ, so only the first dot has no left margin; the margin is 10 raw
            // pixels while the dot size is converted.
            if (id != ids[0]) {
                layoutParams.leftMargin = 10;
            }
            mLinearLayout.addView(child, layoutParams);

            View close = vv.findViewById(R.id.close_dialog);
            close.setOnClickListener(v1 -> {
                closeDialog();
            });
        }
        GuideDialogPagerAdapter adapter = new GuideDialogPagerAdapter(list);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps all five pages attached, so their VideoViews stay in place while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
        mLinearLayout.getChildAt(0).setEnabled(true);
        // On this first call position and lastPos are both 0; the stop and hide happen before the
        // show and start, so the same view still ends up playing.
        playByPosition(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the dot enabled last, so only that dot needs disabling on a page change.
            int mNum = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mLinearLayout.getChildAt(mNum).setEnabled(false);
                mLinearLayout.getChildAt(position).setEnabled(true);
                mNum = position;
                playByPosition(position);
                bbase.usage().record("switch_guide_video", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Built focusable, so it takes key input such as back, which dismisses it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation((View) context.findViewById(R.id.activity_canvas), Gravity.NO_GRAVITY, 0, 0);
        // Dismissal by any path resets the lists and allows showDialog to run again.
        popupWindow.setOnDismissListener(() -> {
            clear();
            isShow = false;
        });
    }

    public void closeDialog() {
        // Null until showDialog has built a popup, in which case there is nothing to dismiss.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playByPosition(int position) {
        VideoView lastVideoView = videoViewArrayList.get(lastPos);
        lastVideoView.stopPlayback();
        lastVideoView.setVisibility(View.INVISIBLE);
        VideoView curVideoView = videoViewArrayList.get(position);
        curVideoView.setVisibility(View.VISIBLE);
        // Seeking to 0 restarts from the beginning even if this view has played before.
        curVideoView.seekTo(0);
        curVideoView.start();
        // loop the current video
        curVideoView.setOnCompletionListener(mp -> {
            mp.seekTo(0);
            mp.start();
        });
        lastPos = position;
    }
}
