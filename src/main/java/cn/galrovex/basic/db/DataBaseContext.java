/*
 * Wraps a Context so that SQLite opens its database files at a path this class picks. With write
 * permission that is a folder under the external storage root; otherwise it is the app-specific
 * external files folder. getDatabasePath makes the choice and creates the file. Both
 * openOrCreateDatabase overrides route through it, so any helper built on this context uses that
 * path. Before the shared path is first used, an existing app-specific copy is carried over.
 */
package cn.galrovex.basic.db;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.utils.FileUtil;
import cn.galrovex.basic.utils.LogAgent;

import java.io.File;

public class DataBaseContext extends ContextWrapper {

    private Context context;

    public DataBaseContext(Context base) {
        super(base);
        this.context = base;
    }

    @Override
    public File getDatabasePath(String name) {
        // Without WRITE_EXTERNAL_STORAGE the shared folder is skipped entirely and the
        // app-specific location is used.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            LogAgent.error("没有文件写权限");
            return getPackageFile(name);
        }
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + GalroVexConstants.FILE_DIR;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String sharedPath = dirPath + File.separator + name;
        // While the shared file is not there yet, any copy in the app-specific folder is passed to
        // FileUtil.copyFile together with its -journal file, targeting the shared path.
        File inDir = getExternalFilesDir(GalroVexConstants.FILE_DIR);
        if (inDir != null && inDir.exists() && !new File(sharedPath).exists()) {
            String packagePath = inDir.getAbsolutePath() + File.separator + name;
            FileUtil.copyFile(packagePath, sharedPath);
            FileUtil.copyFile(packagePath + "-journal", sharedPath + "-journal");
        }
        try {
            File file = new File(sharedPath);
            if (!file.exists()) {
                // Once this empty file exists, later calls see the shared path as present, so the
                // copy step above runs at most until the first success.
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            LogAgent.error("没有收取文件读写权限");
            return getPackageFile(name);
        }
    }

    private File getPackageFile(String name) {
        try {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting exception is caught, logged, and null is returned.
            String filePath = getExternalFilesDir(GalroVexConstants.FILE_DIR).getAbsolutePath() + File.separator + name;
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not used in either overload; only the resolved path, the factory
        // and the error handler are passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }

}
