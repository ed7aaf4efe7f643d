/*
 * Tests a registry of open streaming bodies, each with a recording callback that runs when its
 * body completes; a completed body leaves the registry. completeAllOnStop force-completes every
 * open body and returns how many recordings were still running when its wait budget ran out. After
 * that call, a newly tracked body is recorded at once. An AtomicInteger counts the recordings.
 */
package org.mockserver.mock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mockserver.model.StreamingBody;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenRecordedStreamsTest {

    private final OpenRecordedStreams streams = new OpenRecordedStreams();
    private final AtomicInteger recordings = new AtomicInteger();

    @Test
    void recordsABodyWhenItCompletes() {
        StreamingBody body = new StreamingBody();
        streams.track(body, recordings::incrementAndGet);

        assertEquals(1, streams.size());
        body.complete();
        // Ending the body a second time is ignored, so the recording count stays at 1.
        body.completeOnStop();

        assertEquals(1, recordings.get());
        assertEquals(0, streams.size());
    }

    @Test
    void stopForceCompletesOpenBodiesAndThenCompletesNewOnesAtOnce() {
        streams.track(new StreamingBody(), recordings::incrementAndGet);
        streams.track(new StreamingBody(), recordings::incrementAndGet);

        // Both recordings run inside the stop call on this thread, so none is still running and
        // two are counted.
        assertEquals(0, streams.completeAllOnStop(OpenRecordedStreams.STOP_WAIT_MILLIS));
        assertEquals(2, recordings.get());

        // Tracked after stop, this body is recorded at once and never counted in size.
        streams.track(new StreamingBody(), recordings::incrementAndGet);

        assertEquals(3, recordings.get());
        assertEquals(0, streams.size());
    }

    @Test
    void countsARecordingStillRunningOnceAndWaitsTheBudgetOnce() throws InterruptedException {
        long budgetMillis = 500;
        CountDownLatch recordingStarted = new CountDownLatch(1);
        CountDownLatch finishRecording = new CountDownLatch(1);
        StreamingBody body = new StreamingBody();
        streams.track(body, () -> {
            recordingStarted.countDown();
            try {
                finishRecording.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The recording runs on the writer thread and blocks on finishRecording, so it is still
        // running when stop is called.
        Thread writer = new Thread(body::complete);
        writer.start();
        assertTrue(recordingStarted.await(10, TimeUnit.SECONDS));

        // The first call waits out the budget and reports the one recording still running.
        assertEquals(1, streams.completeAllOnStop(budgetMillis));
        long secondCallStart = System.nanoTime();
        assertEquals(0, streams.completeAllOnStop(budgetMillis));
        // The second call neither counts nor waits for that recording again, so it returns in
        // under the 500 ms budget.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - secondCallStart) < budgetMillis);

        // Releasing the recording lets the writer finish, after which the body is out of the
        // registry.
        finishRecording.countDown();
        writer.join();
        assertEquals(0, streams.size());
    }

    @Test
    void aRecordingThatThrowsStillTakesItsBodyOut() {
        StreamingBody body = new StreamingBody();
        streams.track(body, () -> {
            throw new IllegalStateException("recording failed");
        });

        // The recording's exception leaves complete, yet the body is still removed.
        assertThrows(IllegalStateException.class, body::complete);
        assertEquals(0, streams.size());
    }

}
