/*
 * Hands every store one shared SQLiteDatabase. getDatabase builds a helper on the application
 * context, copies the bundled asset when no file exists yet, and opens the file writable. The
 * static path set by the constructor is what both the existence check and the copy use. beginWrite
 * and endWrite run a transaction on that shared connection, so getDatabase must have run before
 * either is called.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens "DataOLDB.db" at schema version 2. The file is seeded by copying the bundled asset of the
 * same name. One writable connection is shared by every store.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is static and set by every constructor, so it holds the path from the most recently
     * built helper.
     */
    public static String databasePath = "";

    /**
     * Used to open the asset, and compared by getDatabase against the application context it is
     * given.
     */
    public final Context context;

    public SQLiteDatabase database;

    private static DatabaseHelper instance;

    /**
     * Replaced together with instance, always under the class lock in getDatabase.
     */
    private static SQLiteDatabase shared;

    public DatabaseHelper(Context context) {

        // At version 2, with empty onCreate and onUpgrade, the schema and data come entirely from
        // the copied asset.
        super(context, "DataOLDB.db", null, 2);

        databasePath = context.getDatabasePath("DataOLDB.db").getPath();
        this.context = context;

    }

    public boolean databaseExists(){

        File file = new File(databasePath);

        return file.exists();
    }

    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    public final void copyDatabaseFromAssets() throws IOException{

        // Both streams close however the copy ends.
        try (InputStream inputStream = context.getAssets().open("DataOLDB.db");
             OutputStream outputStream = new FileOutputStream(databasePath)) {

            // The file is copied in 1 KB chunks.
            byte[] buffer = new byte[1024];

            int length;

            // read returns -1 at end of stream. The loop also stops if a read returns 0.
            while ( (length = inputStream.read(buffer)) > 0 ){

                outputStream.write(buffer, 0, length);

            }

            outputStream.flush();
        }

    }

    public void prepareDatabase() throws IOException{

        boolean dbExist = databaseExists();

        // The asset is copied only when no file exists. An existing database is never replaced,
        // and onUpgrade does nothing.
        if (!dbExist){

            // Opening the database first creates the database directory and file, so
            // FileOutputStream has a place to write. The copy then overwrites that file.
            this.getReadableDatabase();

            copyDatabaseFromAssets();

            // Closes the connection opened by the read above, so the next getWritableDatabase
            // opens the copied file fresh.
            this.close();

        }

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
        // A new helper is built when there is no connection yet, when the connection has been
        // closed, or when the application context differs; otherwise the same connection is
        // returned. When shared is null the check stops there, so a null instance is never
        // dereferenced.
        if (shared == null || !shared.isOpen() || instance.context != app) {
            instance = new DatabaseHelper(app);
            instance.createDatabase();
            // Every caller gets this one connection. If any caller closes it, the isOpen check
            // makes the next call open a new one.
            shared = instance.getWritableDatabase();
        }
        return shared;
    }

    /** Starts a transaction on the shared connection; endWrite commits it. */
    public static void beginWrite() {
        // shared stays null until getDatabase has run, so calling this first throws a
        // NullPointerException.
        shared.beginTransaction();
    }

    public static void endWrite() {
        shared.setTransactionSuccessful();
        // The transaction is always marked successful before it ends, so everything between
        // beginWrite and endWrite is committed. If that code throws and endWrite is never reached,
        // the transaction stays open on the shared connection.
        shared.endTransaction();
    }

    public synchronized void close() {

        if(database != null)
            database.close();

        // Frees SQLite memory that is not in use before the helper itself closes.
        SQLiteDatabase.releaseMemory();

        super.close();

    }
}
