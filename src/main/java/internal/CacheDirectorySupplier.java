/*
 * Supplies the directory that a component keeps its cache files in.
 */
package internal;

import java.io.File;

public interface CacheDirectorySupplier {
    File getCacheDirectory();
}
