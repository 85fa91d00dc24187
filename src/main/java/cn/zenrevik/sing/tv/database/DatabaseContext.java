/*
 * Wraps the application context so that every database name resolves to a file in the directory
 * DirectoryManager returns for the database key, and both open methods open or create the file
 * there. initialize must run before getAppContext, which returns null until then.
 */
package cn.zenrevik.sing.tv.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;

import java.io.File;

/**
 * The application context with its databases in the DATABASE folder of the application's
 * directory tree instead of the internal data folder.
 */
public class DatabaseContext extends ContextWrapper {
    private static DatabaseContext appContext;

    private DatabaseContext(Context base) {
        super(base);
    }

    public static void initialize(Context context) {
        // Wraps the application context rather than the passed one, so the static field does not
        // hold an activity. A second call replaces the instance.
        appContext = new DatabaseContext(context.getApplicationContext());
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public File getDatabasePath(String name) {
        // The name is used as a file name directly inside that directory; no subfolder is added.
        return new File(DirectoryManager.getDir(AppDirectories.databaseKey), name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Both overloads go through getDatabasePath, so callers that open by name through this
        // context land in the same directory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
