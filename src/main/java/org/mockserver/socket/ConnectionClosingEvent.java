package org.mockserver.socket;

/**
 * Signal that a connection is about to be closed.
 */
public final class ConnectionClosingEvent {

    /**
     * The single shared instance; with the private constructor, events can be compared by
     * identity.
     */
    public static final ConnectionClosingEvent INSTANCE = new ConnectionClosingEvent();

    private ConnectionClosingEvent() {
    }

    @Override
    public String toString() {
        return "ConnectionClosingEvent";
    }

}
