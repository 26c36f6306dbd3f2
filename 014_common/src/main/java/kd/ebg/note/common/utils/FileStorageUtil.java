package kd.ebg.note.common.utils;

import java.io.File;

/**
 * Where files fetched from banks are kept: the system property "ebg.note.file.storage.root", else
 * "ebg-note-files" under the temporary directory. The directory is made when missing.
 */
public class FileStorageUtil {

    static final String ROOT_PROPERTY = "ebg.note.file.storage.root";

    public static String getStorageRootPath() {
        String root = System.getProperty(ROOT_PROPERTY);
        // A blank property counts as unset.
        if (root == null || root.trim().isEmpty()) {
            root = new File(System.getProperty("java.io.tmpdir"), "ebg-note-files").getPath();
        }
        File dir = new File(root.trim());
        // Fails only when the path is not a directory and can't be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create file storage directory " + dir);
        }
        // Always returned absolute, whatever form the property had.
        return dir.getAbsolutePath();
    }
}
