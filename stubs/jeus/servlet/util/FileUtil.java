// Stand-in for the host web engine's file helper.
package jeus.servlet.util;

import java.io.File;
import java.util.List;

public class FileUtil {

    /** Adds the paths of the files under the folder (recursively) to the list. */
    public static void listFiles(String dir, List list) {
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                listFiles(files[i].getPath(), list);
            } else {
                list.add(files[i].getPath());
            }
        }
    }
}
