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
 * same name.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

    /**
     * This is static and set by every constructor, so it holds the path from the most recently
     * built helper.
     */
    public static String databasePath = "";

    public final Context context;

    public SQLiteDatabase database;

    public DatabaseHelper2(Context context) {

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

            this.close();

        }

    }



    public synchronized void close() {

        if(database != null)
            database.close();

        SQLiteDatabase.releaseMemory();

        super.close();

    }
}
