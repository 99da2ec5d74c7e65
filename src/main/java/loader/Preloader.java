package loader;

/** Loads something ahead of its first use. */
public interface Preloader {
}
