/*
 * Hosts the library screen: a tab strip and a ViewPager with one LibraryCategoryFragment for each
 * tab name from ImageDataHelper. A static field holds the instance from onCreate to onDestroy,
 * which lets category pages reach it to dismiss the guide hand. The hand bobs over the first grid
 * cell until the user first opens a normal image, and that click is kept in the
 * "click_normal_image" preference. For MainActivity it handles the back press by going back to the
 * first tab.
 */
package landero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.List;

import landero.R;
import landero.activity.MainActivity;
import landero.callback.OnBackHandler;
import landero.common.UsageConst;
import landero.data.ImageDataHelper;
import landero.fragment_assist.LibraryGuideAssist;
import landero.manager.SoundManager;
import landero.util.Util;

public class LibraryFragment extends Fragment implements OnBackHandler {
    public static LibraryFragment libraryFragment = null;
    TranslateAnimation translateAnimation;
    private View mRootView;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers as the back handler only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnBackHandler(this);
        }
        // Each new instance overwrites this and onDestroy clears it, so getLibraryFragment returns
        // null outside that span.
        libraryFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_library, container, false);
        initWidget();
        new LibraryGuideAssist(this, mRootView);

        if (!SharePreUtils.getInstance().getBoolean("click_normal_image", false)) {
            initAnimation();
        }
        return mRootView;
    }

    private void initWidget() {
        mSmartTabLayout = mRootView.findViewById(R.id.smart_tab);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        final List<String> tabs = ImageDataHelper.get().getTabs();
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        for (String tabName : tabs) {
            Bundle bundle = new Bundle();
            bundle.putString(LibraryCategoryFragment.ARGS_TAB_NAME, tabName);
            creator.add(tabName, LibraryCategoryFragment.class,bundle);
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), creator.create());
        mViewPager.setAdapter(adapter);
        // Keeps up to tabs.size() - 1 pages on each side of the current one, so every tab stays
        // created; with a single tab the value is 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(tabs.size() - 1);
        mSmartTabLayout.setViewPager(mViewPager);
        // The first event records the page index, while later selections record the tab name.
        bbase.usage().record(UsageConst.TAB_LIBRARY_CATEGORY_SHOW, mViewPager.getCurrentItem());
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_SCROLL);
                bbase.usage().record(UsageConst.TAB_LIBRARY_CATEGORY_SHOW, tabs.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initAnimation() {
        // Waits for a global layout pass so the root and the hand view have real widths; the
        // listener removes itself first, so positioning runs only once.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = mRootView.getWidth();
                View guideImg = mRootView.findViewById(R.id.guide_click_hand);
                int imgWidth = guideImg.getWidth();
                // width / 4 is the centre of the left half, imgWidth / 2 centres the hand on it,
                // and width / 8 shifts it right; for width 1080 and hand width 120, x = 270 - 60 +
                // 135 = 345 and y = 270 + 135 plus Util.dip2px(getContext(), 20).
                int x = width / 4 - imgWidth / 2 + width / 8;
                int y = width / 4 + Util.dip2px(getContext(), 20)+ width / 8;
                guideImg.setX(x);
                guideImg.setY(y);
                guideImg.setVisibility(View.VISIBLE);

                // Moves down to its place from Util.dip2px(getContext(), 20) pixels above it over
                // 400 ms and then reverses, repeating forever, so the hand bobs in place.
                translateAnimation = new TranslateAnimation(0, 0, -Util.dip2px(getContext(), 20), 0);
                translateAnimation.setDuration(400);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setRepeatCount(Animation.INFINITE);

                guideImg.startAnimation(translateAnimation);
            }
        });

    }

    public static LibraryFragment getLibraryFragment() {
        return libraryFragment;
    }

    public void clearAnimation(boolean isClick) {
        // Does nothing once the preference is set. With isClick true it stores the preference so
        // the hand is not shown again, while onDestroy passes false to hide the hand without
        // storing it.
        if (!SharePreUtils.getInstance().getBoolean("click_normal_image", false)) {
            View guideImg = mRootView.findViewById(R.id.guide_click_hand);
            guideImg.clearAnimation();
            guideImg.setVisibility(View.GONE);
            if (isClick) {
                SharePreUtils.getInstance().putBoolean("click_normal_image", true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAnimation(false);
        libraryFragment = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean isConsumed = false;
        // On any tab but the first, back jumps to the first tab and is consumed; on the first tab
        // it returns false so the activity handles it.
        if (mViewPager != null&&mViewPager.getCurrentItem()!=0) {
            mViewPager.setCurrentItem(0);
            isConsumed = true;
        }
        return isConsumed;
    }
}
