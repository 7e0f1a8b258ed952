/*
 * Stores the count of each of four game props in the private "props" preferences file, keyed by
 * the prop's name; the int constants 0 to 3 select which key is used.
 */
package landero.data;

import android.content.Context;
import android.content.SharedPreferences;

public class GameProps {
    public static final int BOMB = 0;
    public static final int MAGIC_ERASER = 1;
    public static final int PROMPT = 2;
    public static final int PROTECT = 3;

    public static int getPropStorage(int type, Context context) {

        int storage = 0;
        SharedPreferences props = context.getSharedPreferences("props", Context.MODE_PRIVATE);
        // Defaults before any save are BOMB 2, MAGIC_ERASER 1, PROMPT 6 and PROTECT 3; an unknown
        // type returns 0.
        switch (type) {
            case BOMB:
                storage = props.getInt("BOMB", 2);
                break;
            case MAGIC_ERASER:
                storage = props.getInt("MAGIC_ERASER", 1);
                break;
            case PROMPT:
                storage = props.getInt("PROMPT", 6);
                break;
            case PROTECT:
                storage = props.getInt("PROTECT", 3);
                break;

            default:
                break;

        }

        return storage;

    }

    public static void savePropStorage(int type, int storage, Context context) {
        SharedPreferences props = context.getSharedPreferences("props", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = props.edit();
        // An unknown type puts nothing, yet the editor is still committed.
        switch (type) {


            case BOMB:
                editor.putInt("BOMB", storage);
                break;
            case MAGIC_ERASER:
                editor.putInt("MAGIC_ERASER", storage);
                break;
            case PROMPT:
                editor.putInt("PROMPT", storage);
                break;
            case PROTECT:
                editor.putInt("PROTECT", storage);
                break;

        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

}
