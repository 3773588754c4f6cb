// Stand-in for the host server's archive over a directory (an exploded module).
package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class FileArchive extends AbstractArchive {

    private final File root;

    public FileArchive(File root) {
        this.root = root;
    }

    public Enumeration entries() {
        Vector<String> names = new Vector<String>();
        list(root, "", names);
        Collections.sort(names);
        return names.elements();
    }

    private static void list(File dir, String prefix, Vector<String> names) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                list(files[i], prefix + files[i].getName() + "/", names);
            } else {
                names.add(prefix + files[i].getName());
            }
        }
    }

    /** @return the URL of the entry, or null when the archive has none */
    public URL getEntry(String entryName) throws IOException {
        return getEntryURL(entryName);
    }

    public boolean contains(String entryName) {
        return new File(root, entryName).exists();
    }

    public URL getEntryURL(String entryName) throws IOException {
        File file = new File(root, entryName);
        return file.exists() ? file.toURI().toURL() : null;
    }

    public AbstractArchive getEmbeddedArchive(String entryName) throws IOException {
        File dir = new File(root, entryName);
        if (!dir.isDirectory()) {
            throw new IOException("no directory " + dir);
        }
        return new FileArchive(dir);
    }

    public URI getArchiveURI() {
        return root.getAbsoluteFile().toURI();
    }

    public String getArchiveUri() {
        return root.getAbsolutePath();
    }
}
