/*
 * Accepts preloaders, each one registered under a name.
 */
package internal;

import loader.Preloader;

/** Keeps preloaders by name. */
public interface PreloadRegistry {
    void register(String name, Preloader preloader);
}
