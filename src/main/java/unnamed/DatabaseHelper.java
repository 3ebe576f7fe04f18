package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * DatabaseHelper2 under the name its callers use. One writable connection to DataOLDB.db is
 * shared by every store; it is seeded from the bundled asset when the file is missing.
 */
public class DatabaseHelper extends DatabaseHelper2 {

    private static DatabaseHelper instance;

    private static SQLiteDatabase shared;

    public DatabaseHelper(Context context) {
        super(context);
    }

    /** Copies the bundled database when no file exists yet; a copy error is printed. */
    public void createDatabase() {
        try {
            prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || !shared.isOpen() || instance.context != app) {
            instance = new DatabaseHelper(app);
            instance.createDatabase();
            shared = instance.getWritableDatabase();
        }
        return shared;
    }

    public static SQLiteDatabase getInstance(Context context) {
        return getDatabase(context);
    }

    /** Starts a transaction on the shared connection; endWrite commits it. */
    public static void beginWrite() {
        shared.beginTransaction();
    }

    public static void endWrite() {
        shared.setTransactionSuccessful();
        shared.endTransaction();
    }
}
