/*
 * Detects a long press from a touch stream the caller feeds in. On the first finger down it copies
 * the event and schedules a callback on the main looper after 200 ms. A second finger, movement
 * beyond the system touch slop, a lift or a cancel withdraws that callback. If the callback
 * outlasts the delay, the listener receives the copied down event.
 */
package landero.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class LongPressDetector {
  private float srcX, srcY;

  /**
   * Runs on the main thread and reads the listener when it fires, so a listener set or cleared
   * during the delay takes effect.
   */
  private Runnable mLongPress = new Runnable() {
    @Override
    public void run() {
      if (longPressListener != null) {
        longPressListener.onLongPress(currentEvent);
      }
    }
  };

  private MotionEvent currentEvent;
  private int minToScroll = 0;
  private int minTimeToLongPress = 200;
  private DetectorHandler mHandler;
  private OnLongPressListener longPressListener;

  public LongPressDetector(Context context, OnLongPressListener listener) {
    srcX = 0;
    srcY = 0;
    minToScroll = ViewConfiguration.get(context).getScaledTouchSlop();
    mHandler = new DetectorHandler(Looper.getMainLooper());
    this.longPressListener = listener;
  }

  public void onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // The event is copied with obtain because the framework may recycle the caller's instance
        // after dispatch.
        currentEvent = MotionEvent.obtain(event);
        mHandler.removeCallbacks(mLongPress);
        srcX = event.getX();
        srcY = event.getY();
        mHandler.postDelayed(mLongPress, minTimeToLongPress);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        mHandler.removeCallbacks(mLongPress);
        // falls through
      case MotionEvent.ACTION_MOVE:
        float x = event.getX();
        float y = event.getY();
        // Distance is measured from the down position on each axis separately. With a slop of 8
        // px, moving 10 px on x alone cancels the press.
        if ((Math.abs(srcX - x) > minToScroll) || (Math.abs(srcY - y) > minToScroll)) {
          mHandler.removeCallbacks(mLongPress);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mHandler.removeCallbacks(mLongPress);
        break;
    }
  }


  public OnLongPressListener getLongPressListener() {
    return longPressListener;
  }

  public void setLongPressListener(OnLongPressListener longPressListener) {
    this.longPressListener = longPressListener;
  }

  private class DetectorHandler extends Handler {
    public DetectorHandler(Looper mainLooper) {
      super(mainLooper);
    }
  }

  public interface OnLongPressListener {
    void onLongPress(MotionEvent e);
  }
}
