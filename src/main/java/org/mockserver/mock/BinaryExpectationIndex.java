package org.mockserver.mock;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.BinaryRequestDefinition;
import org.mockserver.model.ConditionalRequestDefinition;
import org.mockserver.model.RequestDefinition;

/**
 * An index of binary expectations by the byte length of their exact body, used to skip match
 * attempts that a payload could never satisfy.
 *
 * <p>Expectations without an exact, non-negated body (an empty or missing body, a negated matcher,
 * or a conditional / anyOf request definition that could contain a binary matcher) cannot be
 * narrowed, so while any of them is tracked every payload may match.
 */
final class BinaryExpectationIndex {

    /**
     * ids of every expectation that is a {@link org.mockserver.model.BinaryRequestDefinition}
     */
    private final Set<String> binaryIds = ConcurrentHashMap.newKeySet();
    /**
     * ids of every expectation that can't be narrowed by the payload's byte length
     */
    private final Set<String> matchAnyIds = ConcurrentHashMap.newKeySet();
    /**
     * the exact body of each exact-body binary expectation, keyed by expectation id
     */
    private final Map<String, byte[]> bytesById = new ConcurrentHashMap<>();
    /**
     * the exact bodies of the exact-body binary expectations, grouped by byte length and keyed by
     * expectation id
     */
    private final Map<Integer, Map<String, byte[]>> bytesByLength = new ConcurrentHashMap<>();

    /**
     * Track the expectation with the given id, replacing anything previously tracked under it
     * @param id the id of the expectation being tracked
     * @param requestDefinition the request definition - a {@link BinaryRequestDefinition} is indexed
     *                          by its body's byte length (or as match-any when it has no body or is
     *                          negated), a {@link ConditionalRequestDefinition} or
     *                          {@link AnyOfRequestDefinition} is tracked as match-any, and anything
     *                          else is ignored
     */
    void track(String id, RequestDefinition requestDefinition) {
        // Clear any earlier entry first, so re-tracking an id whose body length changed, or which
        // became match-any, leaves nothing behind in the old length bucket.
        remove(id);
        if (requestDefinition instanceof BinaryRequestDefinition) {
            BinaryRequestDefinition binaryRequestDefinition = (BinaryRequestDefinition) requestDefinition;
            byte[] bytes = binaryRequestDefinition.getBinaryData();
            // An empty body is treated like a missing one: it can't narrow by length, so it goes
            // to match-any.
            if (bytes != null && bytes.length != 0 && !binaryRequestDefinition.isNot()) {
                bytesById.put(id, bytes);
                // compute is atomic per length key, so concurrent tracks of same-length bodies
                // each keep their id in the shared bucket.
                bytesByLength.compute(bytes.length, (length, ids) -> {
                    Map<String, byte[]> idsForLength = ids != null ? ids : new ConcurrentHashMap<>();
                    idsForLength.put(id, bytes);
                    return idsForLength;
                });
            } else {
                // no body or a negated matcher - no exact body byte length to key on
                matchAnyIds.add(id);
            }
            // Only binary definitions are added here; conditional and anyOf ids go only to
            // matchAnyIds, which on its own makes mayMatch return true.
            binaryIds.add(id);
        } else if (requestDefinition instanceof ConditionalRequestDefinition || requestDefinition instanceof AnyOfRequestDefinition) {
            // could hide a binary request matcher
            matchAnyIds.add(id);
        }
    }

    /**
     * Stop tracking the expectation with the given id
     * @param id the id of the expectation to remove
     */
    void remove(String id) {
        binaryIds.remove(id);
        matchAnyIds.remove(id);
        // bytesById gives the body length needed to find the bucket without scanning every length.
        byte[] bytes = bytesById.remove(id);
        if (bytes != null) {
            bytesByLength.computeIfPresent(bytes.length, (length, ids) -> {
                ids.remove(id);
                // Returning null from computeIfPresent drops the mapping, so buckets for lengths
                // no longer used don't accumulate.
                return ids.isEmpty() ? null /* remove the now-empty entry for this length */ : ids;
            });
        }
    }

    /**
     * Returns {@code false} when no tracked binary expectation could possibly match the given
     * payload; otherwise {@code true}
     * @param payload the binary payload, or {@code null}
     * @return whether any tracked binary expectation could possibly match the payload
     */
    boolean mayMatch(byte[] payload) {
        // With nothing tracked, nothing can match.
        if (binaryIds.isEmpty() && matchAnyIds.isEmpty()) {
            return false;
        } else if (payload == null || !matchAnyIds.isEmpty()) {
            // can't be narrowed, so assume it may match
            return true;
        } else {
            // Only bodies of the payload's exact length are compared; for example, a 4-byte
            // payload is checked only against 4-byte bodies, each compared by content.
            Map<String, byte[]> ids = bytesByLength.get(payload.length);
            if (ids != null) {
                for (byte[] candidate : ids.values()) {
                    if (Arrays.equals(candidate, payload)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
