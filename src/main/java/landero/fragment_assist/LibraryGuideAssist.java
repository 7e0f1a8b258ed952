/*
 * Shows a one-time full-screen guide popup over the library fragment, with a hand bouncing over a
 * sample card; tapping the card closes the popup and opens the drawing screen for that card's id.
 * The constructor queues showGuidePopup on the root view and builds the shared animation before
 * that queued call can run. The isShow flag, cleared by both hideGuidePopup and the dismiss
 * listener, keeps a second popup from stacking on the first.
 */
package landero.fragment_assist;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.daltedex.business.utils.SharePreUtils;

import landero.R;
import landero.activity.DrawActivity;
import landero.activity.WelcomeActivity;
import landero.fragment.LibraryFragment;
import landero.util.Util;
import landero.view.ImageCardView;

public class LibraryGuideAssist {
    PopupWindow popupWindow;

    TranslateAnimation translateAnimation;

    ImageCardView imageCardView;
    View mRootView;
    LibraryFragment libraryFragment;
    String id = "c0079";
    int cardSize = 250;
    int duration = 500;

    public LibraryGuideAssist(LibraryFragment libraryFragment,View rootView){
        this.mRootView = rootView;
        this.libraryFragment = libraryFragment;

        // Only a stored value of exactly 0 shows the guide, and a missing key reads as -1. Posting
        // defers the popup until the root view has been laid out and attached.
        if(SharePreUtils.getInstance().getInt(WelcomeActivity.FIRST_OPEN_STATUS,-1) == 0){
            rootView.post(this::showGuidePopup);
        }

        initAnimation();
    }
    boolean isShow = false;
    public void showGuidePopup(){
        if(!isShow) {
            isShow = true;

            View maskView = LayoutInflater.from(libraryFragment.getContext()).inflate(R.layout.library_popup_guide, null);
            imageCardView = maskView.findViewById(R.id.image_card);
            imageCardView.setId(id);
            imageCardView.setOnClickListener(v -> {
                hideGuidePopup();
                Handler handler = new Handler();
                // Starts the drawing screen on a later message, after the dismiss has been
                // handled.
                handler.postDelayed(() -> {
                    DrawActivity.startActivity(libraryFragment.getActivity(), id);
                }, 10);

            });


            // Focusable and sized to fill the parent, so the mask covers the whole fragment until
            // dismissed.
            popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation((View) mRootView.findViewById(R.id.fragment_library_root), Gravity.NO_GRAVITY, 0, 0);

            startAnimation(maskView);

            popupWindow.setOnDismissListener(() -> isShow = false);
        }
    }

    private void hideGuidePopup() {
        if(popupWindow != null){
            try {
                popupWindow.dismiss();
                popupWindow = null;
                isShow = false;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void startAnimation(View maskView) {
        int px_cardSize = Util.dip2px(libraryFragment.getContext(),cardSize);
        View hand = maskView.findViewById(R.id.lib_popup_hand);
        // Example: if dip2px gives 500 for the card size of 250, the hand sits at x 250, y 250 +
        // 100 = 350, and the animation lifts it by 100 px.
        hand.setX(px_cardSize/2);
        hand.setY(px_cardSize/2+px_cardSize/5);
        hand.startAnimation(translateAnimation);
    }

    private void initAnimation() {
        translateAnimation = new TranslateAnimation(0f, 0f, 0f, -Util.dip2px(libraryFragment.getContext(),cardSize)/5);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Reverse plus infinite repeat moves the hand up over 500 ms, back down over 500 ms, and
        // loops for as long as the view runs it.
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
    }

}
