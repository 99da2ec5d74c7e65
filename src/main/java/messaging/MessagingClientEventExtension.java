/*
 * Wraps a single ClientEvent; the field stays null until it is set.
 */
package messaging;

/** Holds the client event; encoded as a message with the event in field 1. */
public class MessagingClientEventExtension {
    public ClientEvent messagingClientEvent;
}
