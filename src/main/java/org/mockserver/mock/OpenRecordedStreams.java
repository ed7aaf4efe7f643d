package org.mockserver.mock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.mockserver.model.StreamingBody;

/**
 * The set of streaming response bodies whose recording callback has not yet run.
 *
 * <p>{@link #completeAllOnStop} force-completes each still-open stream (see
 * {@link StreamingBody#completeOnStop}) and waits, within a bounded budget, for their recordings
 * to complete. The backing map is concurrent and the stop handling is {@code synchronized}.
 */
public class OpenRecordedStreams {

    /**
     * Default bound on the stop-time wait for streaming recordings to complete.
     */
    public static final long STOP_WAIT_MILLIS = 5000;

    private final Map<StreamingBody, CompletableFuture<Void>> open = new ConcurrentHashMap<>();

    /**
     * Set when {@link #completeAllOnStop} first runs; from then on a newly tracked body is
     * force-completed immediately (see {@link #track}).
     */
    private volatile boolean stopping;

    /**
     * Time left on the stop-time wait budget, shared across repeated {@link #completeAllOnStop} calls.
     */
    private long remainingWaitNanos;

    /** Futures already counted as not recorded - repeated calls report only newly timed-out streams. */
    private final Set<CompletableFuture<Void>> reportedNotRecorded = new HashSet<>();

    /**
     * Track {@code streamingBody} as open and arrange for {@code recording} to run when the stream
     * completes. If stopping has already begun (see {@link #completeAllOnStop}) the body is
     * force-completed immediately after being tracked.
     *
     * @param streamingBody the streaming response body being written
     * @param recording     the recording callback (run when the body completes)
     */
    public void track(StreamingBody streamingBody, Runnable recording) {
        CompletableFuture<Void> recorded = new CompletableFuture<>();
        // The put comes before the listener is added, so the listener's remove always follows the
        // put.
        open.put(streamingBody, recorded);
        streamingBody.addCompletionListener(() -> {
            try {
                recording.run();
            } finally {
                open.remove(streamingBody);
                // also on error, so the stop wait doesn't run out the full bound on a failed recording
                recorded.complete(null);
            }
        });
        // Checked after the put: if a concurrent completeAllOnStop missed this body while
        // iterating, it is still force-completed here.
        if (stopping) {
            streamingBody.completeOnStop();
        }
    }

    /**
     * Force-complete every still-open stream (see {@link StreamingBody#completeOnStop}), then wait,
     * up to {@code waitMillis} in total across all calls, for every stream's recording to complete.
     *
     * @param waitMillis the stop-time completion wait budget, fixed by the first call
     * @return the number of streams not recorded within the wait that haven't already been reported
     */
    public synchronized int completeAllOnStop(long waitMillis) {
        // The budget is fixed by the first call only; waitMillis on later calls is ignored.
        if (!stopping) {
            remainingWaitNanos = TimeUnit.MILLISECONDS.toNanos(waitMillis);
            stopping = true;
        }
        List<CompletableFuture<Void>> recorded = new ArrayList<>();
        for (Map.Entry<StreamingBody, CompletableFuture<Void>> entry : open.entrySet()) {
            entry.getKey().completeOnStop();
            recorded.add(entry.getValue());
        }
        // With nothing open, return at once without spending any budget.
        if (recorded.isEmpty()) {
            return 0;
        }
        // Once the budget is used up, later calls skip the wait and only count. For example, with
        // 5000 ms, a first call that waits 3000 ms leaves at most 2000 ms for the next.
        if (remainingWaitNanos > 0) {
            long waitStart = System.nanoTime();
            try {
                CompletableFuture.allOf(recorded.toArray(new CompletableFuture[0]))
                        .get(remainingWaitNanos, TimeUnit.NANOSECONDS);
            } catch (InterruptedException interrupted) {
                // restore the status and stop waiting
                Thread.currentThread().interrupt();
            } catch (Exception ignored) {
                // counted below via isDone()
            } finally {
                // consume the spent portion of the shared budget
                remainingWaitNanos -= System.nanoTime() - waitStart;
            }
        }
        int notRecorded = 0;
        for (CompletableFuture<Void> future : recorded) {
            // Set.add returns false for futures already reported, so each unfinished stream is
            // counted at most once across calls.
            if (!future.isDone() && reportedNotRecorded.add(future)) {
                notRecorded++;
            }
        }
        return notRecorded;
    }

    /**
     * The number of streams still registered.
     */
    int size() {
        return open.size();
    }

}
