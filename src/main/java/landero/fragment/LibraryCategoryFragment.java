/*
 * Shows one library tab as a two-column grid of the images for the tab name in its arguments. A
 * click is handled by image kind: a normal image opens the drawing screen, and a subscription or
 * ad image is posted on the EventBus for another component to handle; each click is also recorded
 * as a usage event. The fragment listens on the EventBus to refresh single items or rebuild the
 * whole grid when cache, unlock or unlimited state changes. It registers when its view is created
 * and unregisters in onDestroy.
 */
package landero.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import landero.R;
import landero.activity.DrawActivity;
import landero.adapter.LibraryCategoryAdapter;
import landero.bean.ImagesInfo;
import landero.common.MessageEvent;
import landero.common.UsageConst;
import landero.data.ImageDataHelper;
import landero.manager.SoundManager;

public class LibraryCategoryFragment extends Fragment {
    private static final int RECYCLE_VIEW_SPAN_COUNT = 2;
    public final static String ARGS_TAB_NAME = "tab_name";
    private View mRootView;
    private LibraryCategoryAdapter mLibraryCategoryAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_library_category, container, false);
        // The view can be created more than once in the fragment's life, and EventBus throws when
        // the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initWidget();
        return mRootView;
    }

    private void initWidget() {
        // Used only when there are no arguments; getString can still return null when the key is
        // missing.
        String currentTabName = " ";
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentTabName = arguments.getString(ARGS_TAB_NAME);
        }
        List<ImagesInfo.ImagesBean> images = ImageDataHelper.get().getImageByTabType(currentTabName);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler_View);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), RECYCLE_VIEW_SPAN_COUNT,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // A new adapter is made on each call, so a rebuild from onMessageEvent replaces the
        // adapter and its listener along with the data.
        mLibraryCategoryAdapter = new LibraryCategoryAdapter(getContext(), images);
        mLibraryCategoryAdapter.setOnItemClickListener((position, image) -> {
            SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_CHOOSE);
            Log.d("touchpal", "initWidget: " + image.getId());
            if (image.isNormal()) {
                // Passing true also stores the preference that keeps the guide hand from showing
                // again.
                LibraryFragment.getLibraryFragment().clearAnimation(true);
                new Handler().postDelayed(() -> DrawActivity.startActivity(getContext(), image.getId()), 10);
                recordClick(UsageConst.IMAGE_CLICK_NORMAL, image.getId());
            } else if (image.isSubscribe()) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_SUBS_IMAGE, image.getId()));
                recordClick(UsageConst.IMAGE_CLICK_SUBSCRIBE, image.getId());
            }else if(image.isAd()){
                EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_AD_IMAGE, image.getId()));
                recordClick(UsageConst.IMAGE_CLICK_AD, image.getId());
            }
        });
        recyclerView.setAdapter(mLibraryCategoryAdapter);
    }

    private void recordClick(String path, String imageId) {
        Map<String, Object> values = new HashMap<>();
        // The event carries only the image id, under the key image_id.
        values.put("image_id", imageId);
        bbase.usage().record(path, values);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LibraryCategoryFragment", "onDestroy: ");
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    /**
     * Events arrive on the main thread, so the adapter is changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("LibraryCategoryFragment", "onMessageEvent: " + event.event);
        if (MessageEvent.IMAGE_CACHE_CHANGED.equals(event.event)) {
            String finishedImageId = event.msg;
            if (mLibraryCategoryAdapter != null)
                mLibraryCategoryAdapter.updateImage(finishedImageId, MessageEvent.IMAGE_CACHE_CHANGED);
        } else if (MessageEvent.UPDATE_UNLIMITED_STATE.equals(event.event)) {
            // When unlimited state changes, the tab's images are reloaded and the adapter is
            // replaced.
            initWidget();
        } else if (MessageEvent.UPDATE_REMOVE_AD_STATE.equals(event.event)) {
            // nothing to update here
        } else if (MessageEvent.UNLOCK_AD_IMAGE.equals(event.event)) {
            String imageId = event.msg;
            if (mLibraryCategoryAdapter != null)
                mLibraryCategoryAdapter.unlockImageItem(imageId);
        }
    }
}
