/*
 * Decides when to advertise a game prop and plays its hint. A bubble view becomes visible, the
 * matching prop view bounces three times, and after hintTime ms the bubble hides and the slot
 * frees. A trigger that finds the slot busy re-posts itself every 2 seconds until the slot is
 * free, so hints wait rather than overlap, though their order is not kept. Prompt and protect
 * hints are each limited to one per 30 seconds by their own timestamps. Views are looked up by
 * item type, so they must be registered through the two setters first.
 */
package landero.manager;

import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.HashMap;

import landero.bean.Pixel;
import landero.bean.RoundData;
import landero.data.GameProps;

/**
 * Shows one prop hint bubble at a time, using bubble and prop views registered by GameProps item
 * type. hasThingsPlaying holds the single slot.
 */
public class ShowBubbleManager {

    /**
     * Lazily created singleton; destroy drops it, so the next getShowBubbleManager starts with
     * empty maps and zeroed counters.
     */
    private static ShowBubbleManager showBubbleManager = null;
    public static int hintTime = 4000;

    private int shrinkCount = 0;
    private long protectTimeStamp = 0;
    private boolean hasThingsPlaying = false;

    private HashMap<Integer,View> bubbleViewMap = new HashMap<>();
    private HashMap<Integer,View> propsViewMap = new HashMap<>();

    public static ShowBubbleManager getShowBubbleManager(){
        if (showBubbleManager == null){
            showBubbleManager = new ShowBubbleManager();
        }
        return showBubbleManager;
    }

    protected ShowBubbleManager(){

    }

    public static void destroy(){
        showBubbleManager = null;
    }

    public void addShrinkCount(int addCount){
        shrinkCount += addCount;
        // Example: a count of 9 plus 3 reaches 12, fires the bomb hint and resets to 0, so the
        // extra 2 are dropped.
        if (shrinkCount > 10){
            triggerBomb();
            shrinkCount = 0;
        }
    }

    public void setBubbleViewMap(Integer id, View view){
        bubbleViewMap.put(id,view);
    }

    public void setPropsViewMap(Integer id, View view){
        propsViewMap.put(id,view);
    }

    public void calcNeedProtectBubble(RoundData roundData, int selectedColorId){

        // Skips the whole scan within 30 seconds of the last protect request.
        if ((System.currentTimeMillis() - protectTimeStamp) < 30 * 1000)
            return;

        int targetPixelNum = 0;
        int allPixelNum = 0;
        float paintPixelNum;
        int colorNum = roundData.colors.size();

        for (int i = 0;i<roundData.row;i++){
            for (int j = 0;j<roundData.col;j++){
                Pixel pix = roundData.map.get(i).get(j);
                if (selectedColorId == pix.id && !pix.selected){
                    targetPixelNum++;
                }
                // Pixels whose color's first entry is white are not counted as paintable.
                if (!roundData.colors.get(pix.id)[0].equals("#ffffff")){
                    allPixelNum++;
                }
            }
        }

        // Average paintable pixels per color. Example: 1000 paintable pixels over 10 colors gives
        // 100, so 120 unfilled pixels of the selected color pass both tests, while 40 fail the
        // floor of 50.
        paintPixelNum = (float) allPixelNum / colorNum;

        if (targetPixelNum > 50 && targetPixelNum > paintPixelNum ){
            triggerProtect();
            // Stamped even when triggerProtect only re-posts itself, so the 30 second gap counts
            // from this request.
            protectTimeStamp = System.currentTimeMillis();
        }
    }

    // 爆破卷
    public void triggerBomb(){
        if (hasThingsPlaying){
            Handler handler = new Handler();
            // While another hint holds the slot, this call retries every 2 seconds.
            handler.postDelayed(()->{
                triggerBomb();
            },2000);
        }else {
            hasThingsPlaying = true;
            bubbleViewMap.get(GameProps.BOMB).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Bounce)
                    .duration(600)
                    .repeat(3)
                    .playOn(propsViewMap.get(GameProps.BOMB));

            Handler handler = new Handler();
            // Frees the slot after hintTime, 4000 ms by default; waiting triggers pick it up on
            // their next 2 second retry.
            handler.postDelayed(()->{
                bubbleViewMap.get(GameProps.BOMB).setVisibility(View.GONE);
                hasThingsPlaying = false;
            },hintTime);
        }
    }

    // 消除液
    public void triggerMagicEraser(int replaceCount, float completeRate){
        // The thresholds are checked only once the slot is free; a busy slot re-posts with the
        // same arguments.
        if (hasThingsPlaying){
            Handler handler = new Handler();
            handler.postDelayed(()->{
                triggerMagicEraser(replaceCount,completeRate);
            },2000);
        }else {
            // Hints only when more than 10 replacements happened and more than 90% is complete;
            // otherwise the call ends without retrying.
            if (replaceCount > 10 && completeRate > 0.9f) {
                hasThingsPlaying = true;
                bubbleViewMap.get(GameProps.MAGIC_ERASER).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Bounce)
                        .duration(600)
                        .repeat(3)
                        .playOn(propsViewMap.get(GameProps.MAGIC_ERASER));

                Handler handler = new Handler();
                handler.postDelayed(()->{
                    bubbleViewMap.get(GameProps.MAGIC_ERASER).setVisibility(View.GONE);
                    hasThingsPlaying = false;
                },hintTime);
            }
        }
    }

    // 小锁
    public void triggerProtect(){
        if (hasThingsPlaying){
            Handler handler = new Handler();
            handler.postDelayed(()->{
                triggerProtect();
            },2000);
        }else {
            hasThingsPlaying = true;
            bubbleViewMap.get(GameProps.PROTECT).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Bounce)
                    .duration(600)
                    .repeat(3)
                    .playOn(propsViewMap.get(GameProps.PROTECT));

            Handler handler = new Handler();
            handler.postDelayed(()->{
                bubbleViewMap.get(GameProps.PROTECT).setVisibility(View.GONE);
                hasThingsPlaying = false;
            },hintTime);
        }
    }

    long promptStamp = 0;
    // 提示卷
    public void triggerPrompt(){

        if ((System.currentTimeMillis() - promptStamp) < 30 * 1000)
            return;

        // Returns quietly when no prompt bubble is registered, unlike the other triggers.
        if (bubbleViewMap.get(GameProps.PROMPT) == null)
            return;

        if (hasThingsPlaying){
            Handler handler = new Handler();
            handler.postDelayed(()->{
                triggerPrompt();
            },2000);
        }else {
            // Stamped only when the hint actually shows, so busy retries do not restart the 30
            // second gap.
            promptStamp = System.currentTimeMillis();
            hasThingsPlaying = true;
            bubbleViewMap.get(GameProps.PROMPT).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Bounce)
                    .duration(600)
                    .repeat(3)
                    .playOn(propsViewMap.get(GameProps.PROMPT));

            Handler handler = new Handler();
            handler.postDelayed(()->{
                bubbleViewMap.get(GameProps.PROMPT).setVisibility(View.GONE);
                hasThingsPlaying = false;
            },hintTime);
        }
    }
}
