/*
 * Bundles what one URL ping uses: urlFormatter takes requestContext and requestConfig to build the
 * URL, and pingReporter sends it. All four fields are final and are set only in the constructor.
 */
package internal;

/** What a URL ping needs: how to build the URL, how to send it, and the request it is for. */
public class UrlPingTask {
    public final PingReporter pingReporter;
    public final UrlFormatter urlFormatter;
    public final Object requestContext;
    public final PingConfig requestConfig;

    public UrlPingTask(PingReporter pingReporter, UrlFormatter urlFormatter, Object requestContext, PingConfig requestConfig) {
        this.pingReporter = pingReporter;
        this.urlFormatter = urlFormatter;
        this.requestContext = requestContext;
        this.requestConfig = requestConfig;
    }
}
