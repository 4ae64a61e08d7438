package app.evsalio.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {

    private SQLiteDatabase myDatabase;
    private final Context context;
    private final String DBNAME;
    private final int dbMode;
    private final boolean copy;
    private final boolean remove;
    private final List<String> initSQL;
    private boolean created = false;

    // DB Manager that reads a default DB from assets (copy mode), or sets up an initially blank
    // database file, for database files with DBNAME derived from asset database.

    public DatabaseManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
          int version, int mode, boolean doCopy, boolean doDelete, List<String> setup) {
        super(context, dbName, factory, version);
        this.DBNAME = dbName;
        this.context = context;
        this.dbMode = mode;
        this.copy = doCopy;
        this.remove = doDelete;
        this.initSQL = setup;

        startDB();
        if (created) {
            if (doCopy) {
                copyDatabase();
                myDatabase.setVersion(version);
            }

            // If no need to copy from repository, initialize database anyway
            else {
                onUpgrade(myDatabase, 0, version);
            }
        }
    }

    private void startDB() {
        // Mode 1 is read-only
        myDatabase = (dbMode == 1) ? getReadableDatabase() : getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // We're actually going to issue our own create statement later.
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Copy from persistent store if needed
        if (copy) {
            // Cause database initialization to take place even if no upgrade SQL needed.
            created = true;
        }

        // Otherwise, process initialization and upgrade instructions
        else {
            for (int i = 0; i < initSQL.size(); i=i+2) {
                int dbVersionNumber =  Integer.parseInt(initSQL.get(i));
                if ((dbVersionNumber > oldVersion) && (dbVersionNumber <= newVersion)) {
                    try {
                        db.execSQL(initSQL.get(i+1));
                    }
                    catch (SQLiteException e) {
                        throw new Error("Database setup error: " + e.toString());
                    }
                }
            }
        }
    }

    private void copyDatabase() {
        try {
            close();

            // Open DB within the assets

            InputStream dbInput = context.getAssets().open(DBNAME);

            // Path to the just created empty db

            String outfile = context.getDatabasePath(DBNAME).getPath();

            // Open the empty db as the output stream

            OutputStream dbOutput = new FileOutputStream(outfile);

            // Transfer bytes from the inputfile to the
            // outputfile

            byte[] buffer = new byte[1024];
            int length;
            while ((length = dbInput.read(buffer)) > 0) {
                dbOutput.write(buffer, 0, length);
            }

            // Close the streams
            dbOutput.flush();
            dbOutput.close();
            dbInput.close();

            startDB();
        }
        catch (IOException e) {
            throw new Error("Database initialization error: " + e.toString());
        }
    }

    public SQLiteDatabase getDB() {
        return myDatabase;
    }

    @Override
    public synchronized void close() {
        // Close DB connections to Android database

        if (myDatabase != null) {
            myDatabase.close();
        }

        super.close();
    }

    public void cleanup() {
        // Cleanup connections and any files

        close();

        if (remove) {
            File file = new File(context.getDatabasePath(DBNAME).getPath());
            file.delete();
        }
    }
}
