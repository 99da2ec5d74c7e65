/*
 * Every call to get() returns the one JVM-wide common ForkJoinPool, so all callers share its
 * threads instead of getting a new pool.
 */
package internal;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/** Provides the default pool that components run their work on. */
public class DefaultProvider implements Provider<Executor> {
    @Override
    public Executor get() {
        return ForkJoinPool.commonPool();
    }
}
