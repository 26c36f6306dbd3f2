// Replacement for the gateway framework (kd.ebg.egf): file helpers.
package kd.ebg.egf.common.utils.file;

import java.io.File;

public final class FileCommonUtils {

    private FileCommonUtils() {
    }

    /** The file at the path, with "." and ".." steps resolved. */
    public static File getFileByPath(String path) {
        return new File(path).toPath().normalize().toFile();
    }
}
