/*
 * Tests an index that takes expectation ids with their request definitions and answers whether a
 * binary payload may match any tracked one. Only a non-empty, non-negated binary definition
 * narrows the index, to payloads with exactly its bytes. An empty or negated binary definition, an
 * anyOf or a conditional lets every payload through, null included, and an HTTP request adds
 * nothing. Tracking an id again replaces its entry, and remove takes it out.
 */
package org.mockserver.mock;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.BinaryRequestDefinition;
import org.mockserver.model.ConditionalRequestDefinition;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.RequestDefinition;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BinaryExpectationIndexTest {

    private final BinaryExpectationIndex index = new BinaryExpectationIndex();

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static BinaryRequestDefinition binary(String body) {
        return new BinaryRequestDefinition().withBinaryData(bytes(body));
    }

    @Test
    void narrowsToExactBodiesOfThePayloadsLengthAndContent() {
        index.track("one", binary("abc"));

        assertTrue(index.mayMatch(bytes("abc")));
        assertFalse(index.mayMatch(bytes("abd")));
        // A prefix of the tracked bytes fails, so the length must match as well as the content.
        assertFalse(index.mayMatch(bytes("ab")));
    }

    @Test
    void definitionsThatCantBeNarrowedLetEveryPayloadMatch() {
        RequestDefinition[] unnarrowed = {
            binary(""),
            binary("abc").withNot(true),
            new AnyOfRequestDefinition().withAnyOf(Collections.<RequestDefinition>singletonList(binary("abc"))),
            new ConditionalRequestDefinition()
        };
        for (RequestDefinition definition : unnarrowed) {
            BinaryExpectationIndex alone = new BinaryExpectationIndex();
            alone.track("one", definition);

            assertTrue(alone.mayMatch(bytes("abc")));
            assertTrue(alone.mayMatch(bytes("x")));
            // Even a null payload passes once one such definition is tracked.
            assertTrue(alone.mayMatch(null));
        }
    }

    @Test
    void nothingMayMatchWithNothingTrackedOrOnlyAnHttpRequest() {
        assertFalse(index.mayMatch(bytes("a")));
        assertFalse(index.mayMatch(null));

        index.track("http", new HttpRequest());

        // An HTTP request alone still lets nothing match.
        assertFalse(index.mayMatch(bytes("a")));
        assertFalse(index.mayMatch(null));
    }

    @Test
    void removeAndRetrackLeaveNothingInTheOldLength() {
        index.track("one", binary("abc"));
        index.track("two", binary("de"));
        // Tracking "one" again replaces "abc" with "ab", so "abc" below no longer matches even
        // though nothing was removed.
        index.track("one", binary("ab"));

        assertFalse(index.mayMatch(bytes("abc")));
        assertTrue(index.mayMatch(bytes("ab")));

        index.remove("one");
        index.remove("two");

        // With both ids removed the index is back to letting nothing match.
        assertFalse(index.mayMatch(bytes("ab")));
        assertFalse(index.mayMatch(null));
    }

}
