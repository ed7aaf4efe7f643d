/*
 * Records whether a streamed body has ended and runs each registered listener once when it does.
 * The lock on the listener list also guards the completed flag. A listener added at the same time
 * as complete is therefore either captured in complete's snapshot or, finding completed set, run
 * by its own adder, never both. complete snapshots and clears the list under the lock, then runs
 * the listeners outside it; completeOnStop just calls complete.
 */
package org.mockserver.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A response body that is written over time and ends once, either normally ({@link #complete})
 * or early because the server stops ({@link #completeOnStop}).
 */
public class StreamingBody {

    private final List<Runnable> completionListeners = new ArrayList<>();
    private boolean completed;

    /**
     * Run {@code listener} once when the body ends: on the thread that ends it, or at once on the
     * caller's thread when the body has already ended.
     *
     * @param listener the callback to run on completion
     */
    public void addCompletionListener(Runnable listener) {
        synchronized (completionListeners) {
            if (!completed) {
                completionListeners.add(listener);
                return;
            }
        }
        // Reached only when the body has already ended, so the listener runs here on the caller's
        // thread.
        listener.run();
    }

    /**
     * End the body normally, once it has all been written; a body already ended is left as it is.
     */
    public void complete() {
        List<Runnable> listeners;
        synchronized (completionListeners) {
            if (completed) {
                return;
            }
            completed = true;
            listeners = new ArrayList<>(completionListeners);
            completionListeners.clear();
        }
        // run outside the lock, so a listener that takes long doesn't hold up other threads
        for (Runnable listener : listeners) {
            // An exception from a listener leaves complete from here: later listeners in the
            // snapshot are not run, yet the body still counts as ended.
            listener.run();
        }
    }

    /**
     * End the body early because the server stops; a body already ended is left as it is.
     */
    public void completeOnStop() {
        complete();
    }

}
