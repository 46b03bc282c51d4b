package cn.galrovex.basic;

import cn.galrovex.basic.db.User;

/**
 * Values shared by the basic parts.
 */
public class GalroVexConstants {
    /**
     * Folder, in external storage or in the app's external files, that holds the database.
     */
    public static final String FILE_DIR = "galrovex";

    /**
     * The current user; GalroVexDao.updateUser() writes it.
     */
    public static User user;
}
