package messaging;

/** A messaging client event. Field tags are given in encoding.proto.ClientEventEncoder. */
public class ClientEvent {
    /** Tag 1. */
    public long projectNumber;
    /** Tag 2. */
    public String messageId;
    /** Tag 3. */
    public String instanceId;
    /** Tag 4. */
    public String packageName;
    /** Tag 5: time to live in seconds. */
    public int ttl;
}
