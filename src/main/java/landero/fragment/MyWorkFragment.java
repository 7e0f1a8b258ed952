/*
 * Shows the user's works from the database in a two-column grid, with counts of completed and
 * in-progress works and the total time spent, and lets the user open, delete or reset each one.
 * initData loads rows into mImageWorkInfos and the counters, initWidget binds the views and builds
 * the adapter over that list, and updateWorkInfo writes the counters to the text views.
 * onCreateView runs them in that order because the widgets need the list and the text needs the
 * views. Dialog actions and EventBus messages rerun the same steps to refresh. Whenever loading
 * finds an unfinished work, a broadcast alarm is scheduled for a day later.
 */
package landero.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import landero.R;
import landero.activity.DrawActivity;
import landero.adapter.MyWorkAdapter;
import landero.bean.ImagesInfo;
import landero.common.BroadcastConst;
import landero.common.MessageEvent;
import landero.data.DbHelper;
import landero.data.ImageDataHelper;
import landero.data.ImageFileHelper;
import landero.data.dbmodel.ImageWorkInfo;
import landero.manager.SoundManager;
import landero.receiver.AlarmReceiver;

public class MyWorkFragment extends Fragment {

    private static final int RECYCLE_VIEW_SPAN_COUNT = 2;
    private View mRootView;

    private TextView mCompleted;
    private TextView mMaking;
    private TextView mPlayingTime;

    private RecyclerView mRecyclerView;
    private MyWorkAdapter mMyWorkAdapter;

    /**
     * Non-deleted works in the order the query returns them; initData replaces it with a new list
     * on every call, so an adapter built earlier keeps the old list until setData or initWidget
     * hands over the new one.
     */
    private List<ImageWorkInfo> mImageWorkInfos;

    private int mMakingCount;
    private int mCompletedCount;
    /**
     * Sum of getSpentTime over every row, deleted ones included, in milliseconds as
     * formatSpentTime reads it.
     */
    private long mTotalPlayingTime;
    private View emptyBg;

    /**
     * Holds the fragment now showing: each instance that creates a view replaces the last.
     */
    public static MyWorkFragment myWorkFragment;

    public static MyWorkFragment getFragment() {
        return myWorkFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myWorkFragment = this;

        mRootView = inflater.inflate(R.layout.fragment_mywork, container, false);

        // onCreateView can run again on the same instance when its view is rebuilt, while
        // onDestroy unregisters only once; EventBus throws if a subscriber registers twice, hence
        // the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initData();
        initWidget();
        updateWorkInfo();

        return mRootView;
    }

    private void initData() {

        // Counters and list are reset first because this runs again after each delete, reset and
        // event; without the reset the counts would add up across calls.
        mImageWorkInfos = new ArrayList<>();

        mMakingCount = 0;
        mCompletedCount = 0;
        mTotalPlayingTime = 0;

        boolean hasUnfinishedWork = false;

        List<ImageWorkInfo> imageWorkInfos = DbHelper.queryAllImageProgress();

        for (ImageWorkInfo imageWorkInfo : imageWorkInfos) {

            // 把未删除的信息显示出来
            if (!imageWorkInfo.isDeleted()) {
                mImageWorkInfos.add(imageWorkInfo);

                if (imageWorkInfo.isCompleted()) {
                    mCompletedCount++;
                } else {
                    mMakingCount++;
                    hasUnfinishedWork = true;
                }
            }

            // 不管该内容是否已经删除，都计算时间
            mTotalPlayingTime += imageWorkInfo.getSpentTime();
        }

        // This is reached on every load that finds an unfinished work, so each refresh reschedules
        // the reminder.
        if (hasUnfinishedWork) {
            promptNotFinished();
        }
    }


    /**
     * Schedules a wake-up broadcast to AlarmReceiver 24 hours from now, tagged with the
     * not-finished source id so the receiver can tell it apart.
     */
    private void promptNotFinished() {
        Context baseContext = getContext();
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.HOUR, 24);
        AlarmManager am = (AlarmManager) baseContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(baseContext, AlarmReceiver.class);
        alarmIntent.putExtra("from", BroadcastConst.FROM_ID_ALARM_NOT_FINISHED);
        alarmIntent.setAction("pixel.draw.coloring.number.unicorn.art.ALARM_PUSH");
        int day = instance.get(Calendar.DAY_OF_MONTH);
        // The request code comes from the day of the month the alarm fires: firing on the 15th
        // gives 25, so calls that target the same day share one PendingIntent.
        int requestCode = day + 10;
        PendingIntent pi = PendingIntent.getBroadcast(baseContext, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With an equal PendingIntent, AlarmManager cancels the earlier alarm before setting this
        // one, so repeated loads on one day leave a single pending reminder.
        am.set(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), pi);
    }

    private void initWidget() {
        mCompleted = mRootView.findViewById(R.id.completed);
        mMaking = mRootView.findViewById(R.id.making);
        mPlayingTime = mRootView.findViewById(R.id.playing_time);
        emptyBg = mRootView.findViewById(R.id.empty_bg);

        // Runs before the adapter exists, so the empty background reflects the list initData just
        // built.
        if (mImageWorkInfos.size() == 0) {
            showEmptyBg();
        } else {
            hideEmptyBg();
        }

        mRecyclerView = mRootView.findViewById(R.id.recycler_View);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), RECYCLE_VIEW_SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mMyWorkAdapter = new MyWorkAdapter(getContext(), mImageWorkInfos);
        mMyWorkAdapter.setOnItemClickListener(new MyWorkAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, String imageId) {
                SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_CHOOSE);
                // Ids containing "up" open directly in DrawActivity without the image-data lookup.
                if (imageId.contains("up")) {
                    DrawActivity.startActivity(getContext(), imageId);
                } else {
                    ImagesInfo.ImagesBean imageById = ImageDataHelper.get().getImageById(imageId);
                    // Subscription images are not opened here; an event is posted so another
                    // subscriber decides what happens.
                    if (imageById.isSubscribe()) {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_SUBS_IMAGE, imageId));
                    } else {
                        DrawActivity.startActivity(getContext(), imageId);
                    }
                }
            }

            @Override
            public void onDeleteClick(final int position, final String imageId) {

                showDeleteDialog(position, imageId);

            }

            @Override
            public void onRefreshClick(final int position, final String imageId) {

                showRefreshDialog(position, imageId);

            }
        });

        mRecyclerView.setAdapter(mMyWorkAdapter);
    }

    /**
     * Needs initWidget to have bound the text views first, else these fields are null.
     */
    private void updateWorkInfo() {
        mCompleted.setText(String.valueOf(mCompletedCount));
        mMaking.setText(String.valueOf(mMakingCount));
        mPlayingTime.setText(formatSpentTime(mTotalPlayingTime));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("MyWorkFragment", "onActivityResult: " + requestCode + " " + resultCode + " " + data);

    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteDialog(final int position, final String imageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The adapter removes the row at once; afterwards initData re-queries the database
                // so the counters and time are recomputed.
                mMyWorkAdapter.deleteImageByPosition(position);

                ImageFileHelper.deleteMyworkImage(getContext(), imageId);

                initData();
                updateWorkInfo();
                // The empty background is only shown here, never hidden, since a delete can only
                // shrink the list.
                if (mImageWorkInfos.size() == 0) {
                    showEmptyBg();
                }
            }
        })

                .show();
    }

    /**
     * 显示重置确认对话框
     */
    private void showRefreshDialog(final int position, final String imageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.dialog_refresh_title)
                .setMessage(R.string.dialog_refresh_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.refresh_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same order as delete: update the shown row, act on the stored image,
                        // then reload counts from the database.
                        mMyWorkAdapter.refreshImageByPosition(position);

                        ImageFileHelper.refreshMyworkImage(getContext(), imageId);

                        initData();
                        updateWorkInfo();
                    }
                })
                .show();
    }

    /**
     * Splits milliseconds into days, hours and minutes; seconds are dropped. For 7,500,000 ms: day
     * 0 is skipped, hour is 7,500,000 / 3,600,000 = 2, minute is 300,000 / 60,000 = 5, giving "2
     * hours 5 minutes ".
     */
    private String formatSpentTime(long spentTime) {

        int day = (int) (spentTime * 1f / (24 * 60 * 60 * 1000f));
        int hour = (int) (spentTime * 1f % (24 * 60 * 60 * 1000f) / (60 * 60 * 1000f));
        int minute = (int) (spentTime * 1f % (60 * 60 * 1000f) / (60 * 1000f));

        StringBuilder res = new StringBuilder();
        if (day != 0) {
            res.append(day).append(" day").append(day > 1 ? "s " : " ");
        }

        if (hour != 0) {
            res.append(hour).append(" hour").append(hour > 1 ? "s " : " ");
        }

        // Minutes are always written, so a total under one minute gives "0 minute "; plural only
        // above 1, and every part ends with a trailing space.
        res.append(minute).append(" minute").append(minute > 1 ? "s " : " ");

        return res.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyWorkFragment", "onDestroy: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        Log.i("MyWorkFragment", "onMessageEvent: " + event.event);
        if (MessageEvent.IMAGE_MAKING_ADD.equals(event.event) || MessageEvent.IMAGE_CACHE_CHANGED.equals(event.event)) {

            // The changed image is looked up in the list the adapter still shows, so a new work
            // is reported as inserted at its end; then the adapter is handed initData's new list.
            if (mMyWorkAdapter != null) {
                mMyWorkAdapter.updateImage(event.msg);
            }
            initData();
            mMyWorkAdapter.setData(mImageWorkInfos);
            updateWorkInfo();
            hideEmptyBg();
        } else if (MessageEvent.UPDATE_UNLIMITED_STATE.equals(event.event)) {
            initData();
            updateWorkInfo();
            initWidget();
        }

    }

    public void hideEmptyBg() {

        emptyBg.setVisibility(View.INVISIBLE);
    }

    public void showEmptyBg() {

        emptyBg.setVisibility(View.VISIBLE);
    }
}
