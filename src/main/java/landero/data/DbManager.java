/*
 * Lazily creates one process-wide manager and one LiteOrm database named pixel_art at version 1.
 * getDb builds the database on first use with double-checked locking. save, delete, update and
 * query all route through getDb, so callers need no setup call first.
 */
package landero.data;

import android.database.sqlite.SQLiteDatabase;

import com.daltedex.business.bbase;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;

import java.util.ArrayList;

public class DbManager implements SQLiteHelper.OnUpdateListener {
    private static DbManager INSTANCE;
    /**
     * Static and shared; null until the first getDb call.
     */
    private static LiteOrm liteOrm;
    private static final String DB_NAME = "pixel_art";
    private static final int DB_VERSION = 1;

    public static DbManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DbManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DbManager();
                }
            }
        }
        return INSTANCE;
    }


    public LiteOrm getDb() {
        if (liteOrm == null) {
            synchronized (DbManager.class) {
                if (liteOrm == null)
                    initDB();
            }
        }
        return liteOrm;
    }

    private void initDB() {
        DataBaseConfig config = new DataBaseConfig(bbase.app(), DB_NAME);
        config.dbVersion = DB_VERSION;
        // Registering this object routes version upgrades to onUpdate.
        config.onUpdateListener = this;
        liteOrm = LiteOrm.newSingleInstance(config);
        liteOrm.setDebugged(false);
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only versions below 1 trigger a reset: the whole database is deleted and rebuilt, losing
        // its stored rows. Errors are printed and swallowed.
        if (oldVersion < 1) {
            try {
                liteOrm.deleteDatabase();
                initDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public <T> void save(T object) {
        getDb().save(object);
    }

    public <T> void delete(T object) {
        getDb().delete(object);
    }

    public <T> void update(T object) {
        getDb().update(object);
    }

    public <T> ArrayList<T> query(Class<T> clzz){
        return getDb().query(clzz);
    }


}
