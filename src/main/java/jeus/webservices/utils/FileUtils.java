package jeus.webservices.utils;

import java.io.File;

public class FileUtils {

    /** Creates the folders above the file, when missing. */
    public static void makeParentDirectory(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
