/*
 * Copies one file byte for byte through a 4 KB buffer, reporting success as a boolean and logging
 * errors rather than throwing them.
 */
package cn.galrovex.basic.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the basic parts.
 */
public class FileUtil {

    /**
     * Copies the file at oldPath over newPath when oldPath is a file; returns whether it copied.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File source = new File(oldPath);
        // A missing path or a directory returns false before newPath is touched, so no target file
        // gets created.
        if (!source.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream creates or truncates newPath; if its parent folder is missing, the
            // constructor throws and the method returns false.
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[4096];
            int read;
            // read gives -1 only at end of file, and writing just the bytes read keeps the last,
            // partial chunk free of stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            LogAgent.error(e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogAgent.error(e.getMessage());
            }
        }
    }
}
