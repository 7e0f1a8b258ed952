/*
 * Plays the app's sounds. Short effects go through one SoundPool whose samples are loaded once in
 * the constructor and looked up by the constant ids. The two looping background tracks use
 * MediaPlayers created on first play. getSoundManager creates the shared instance and refreshes
 * the static context on every call; the background players are built from that static context, so
 * getSoundManager must run before playLongBgm. Pausing keeps the players, so a later play resumes
 * where the track stopped.
 */
package landero.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

import landero.R;

public class SoundManager {
    /**
     * HOME_BGM and PAINT_BGM select the MediaPlayer tracks; the other ids are keys of soundMap for
     * playShort.
     */
    public static final int HOME_BGM = 0;
    public static final int PAINT_BGM = 1;
    public static final int THROUGH = 2;
    public static final int RIGHT_1 = 3;
    public static final int ITEM_BOMB = 4;
    public static final int ITEM_HINT = 5;
    public static final int ITEM_MAGICERASER = 6;
    public static final int ITEM_SHIELD = 7;
    public static final int PAINT_CHOOSE_COLOR = 8;
    public static final int PAINT_CHOOSE_ERASER = 9;
    public static final int PAINT_COLOR = 10;
    public static final int RIGHT_2 = 11;
    public static final int RIGHT_3 = 12;
    public static final int RIGHT_4 = 13;
    public static final int NORMAL_CLICK = 14;
    public static final int SPECIAL_CLICK = 15;
    public static final int SHARE_SAVE = 16;
    public static final int SHARE_SHARE = 17;
    public static final int HOME_CHOOSE = 18;
    public static final int HOME_SCROLL = 19;

    private static SoundManager soundManager = null;
    public static Context context;

    MediaPlayer homeBgmPlayer = null;
    MediaPlayer drawBgmPlayer = null;
    SoundPool pool;

    /**
     * Maps the constant ids to the sample ids returned by SoundPool.load.
     */
    HashMap<Integer,Integer> soundMap = new HashMap<>();

    SoundManager(Context context){
        // The builder exists from API 21, and older devices use the constructor with the music
        // stream; either way, up to 20 effects can sound at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(20);
            pool = builder.build();
        } else {
            pool = new SoundPool(20, AudioManager.STREAM_MUSIC, 5);
        }

        // Loading is asynchronous, so a sound played right after construction may not be ready
        // yet.
        soundMap.put(THROUGH,pool.load(context, R.raw.paint_through,1));
        soundMap.put(RIGHT_1,pool.load(context, R.raw.paint_colour1,1));
        soundMap.put(RIGHT_2,pool.load(context,R.raw.paint_colour2,1));
        soundMap.put(RIGHT_3,pool.load(context,R.raw.paint_colour3,1));
        soundMap.put(RIGHT_4,pool.load(context,R.raw.paint_colour4,1));

        soundMap.put(ITEM_BOMB,pool.load(context, R.raw.item_bomb,1));
        soundMap.put(ITEM_HINT,pool.load(context, R.raw.item_hint,1));
        soundMap.put(ITEM_MAGICERASER,pool.load(context, R.raw.item_magiceraser,1));
        soundMap.put(ITEM_SHIELD,pool.load(context, R.raw.item_shield,1));

        soundMap.put(PAINT_CHOOSE_COLOR,pool.load(context, R.raw.paint_choosecolor,1));
        soundMap.put(PAINT_CHOOSE_ERASER,pool.load(context,R.raw.paint_chooseeraser,1));
        soundMap.put(PAINT_COLOR,pool.load(context,R.raw.paint_colour,1));

        soundMap.put(NORMAL_CLICK,pool.load(context, R.raw.common_click,1));
        soundMap.put(SPECIAL_CLICK,pool.load(context,R.raw.special_click,1));

        soundMap.put(HOME_CHOOSE,pool.load(context,R.raw.home_choosepic,1));
        soundMap.put(HOME_SCROLL,pool.load(context,R.raw.home_scroll,1));

        soundMap.put(SHARE_SAVE,pool.load(context, R.raw.share_save,1));
        soundMap.put(SHARE_SHARE,pool.load(context,R.raw.share_share,1));
    }

    public void playShort(int soundId){
        // Left and right volume 0.8, priority 1, no loop, normal rate; only ids loaded into
        // soundMap have an entry here.
        pool.play(soundMap.get(soundId),0.8f,0.8f,1,0,1);
    }

    public void playLongBgm(int bgmId){
        switch (bgmId){
            case HOME_BGM:
                // Does nothing when the track is already playing; a paused player is resumed from
                // its position rather than rebuilt.
                if (homeBgmPlayer == null || !homeBgmPlayer.isPlaying()){
                    if (homeBgmPlayer == null){
                        homeBgmPlayer = MediaPlayer.create(context, R.raw.home_bgm);
                        // The home track plays at half volume and the paint track at full volume,
                        // and both loop.
                        homeBgmPlayer.setVolume(0.5f, 0.5f);
                        homeBgmPlayer.setLooping(true);
                        homeBgmPlayer.start();
                    }else {
                        homeBgmPlayer.start();
                    }
                }
                break;
            case PAINT_BGM:
                if (drawBgmPlayer == null || !drawBgmPlayer.isPlaying()){
                    if (drawBgmPlayer == null){
                        drawBgmPlayer = MediaPlayer.create(context, R.raw.paint_bgm2);
                        drawBgmPlayer.setVolume(1.0f, 1.0f);
                        drawBgmPlayer.setLooping(true);
                        drawBgmPlayer.start();
                    }else {
                        drawBgmPlayer.start();
                    }
                }
                break;
        }
    }

    public void stopLongBgm(int bgmId){
        switch (bgmId){
            case HOME_BGM:
                if (homeBgmPlayer != null){
                    // Pauses rather than stops or releases, so playLongBgm can start the same
                    // player again.
                    homeBgmPlayer.pause();
                }
                break;
            case PAINT_BGM:
                if (drawBgmPlayer != null){
                    drawBgmPlayer.pause();
                }
                break;
        }
    }

    public static SoundManager getSoundManager(Context c){
        if(soundManager == null){
            soundManager = new SoundManager(c);
        }
        // Assigned on every call, after construction, so a background player created later uses
        // the latest context passed in.
        context = c;
        return soundManager;
    }
}
