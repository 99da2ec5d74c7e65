/*
 * Applies one setup step to a preloader and returns the registry it used.
 */
package loader;

import internal.PreloadRegistry;

/** One step of setting up preloading; returns the registry so steps can be chained. */
public interface PreloaderStep {
    PreloadRegistry apply(Preloader preloader);
}
