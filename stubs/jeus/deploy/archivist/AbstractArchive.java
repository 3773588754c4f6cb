// Stand-in for the host server's view of a module archive.
package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public abstract class AbstractArchive {

    /** The names of the files in the archive, '/'-separated and relative to its root. */
    public abstract Enumeration entries();

    public abstract boolean contains(String entryName);

    public abstract URL getEntryURL(String entryName) throws IOException;

    public abstract AbstractArchive getEmbeddedArchive(String entryName) throws IOException;

    public abstract String getArchiveUri();

    public File getFile() {
        return new File(getArchiveUri());
    }
}
