/*
 * Holds a list of alternative request definitions, set fluently with withAnyOf. The list is kept
 * as given, not copied, and may be null or hold null entries.
 */
package org.mockserver.model;

import java.util.List;

/**
 * A request definition that matches a request matched by any of its branches.
 */
public class AnyOfRequestDefinition extends RequestDefinition {

    private List<RequestDefinition> anyOf;

    /**
     * @return the branches, or {@code null} when none were set
     */
    public List<RequestDefinition> getAnyOf() {
        return anyOf;
    }

    /**
     * @param anyOf the branches, any of which may match
     * @return this definition
     */
    public AnyOfRequestDefinition withAnyOf(List<RequestDefinition> anyOf) {
        this.anyOf = anyOf;
        return this;
    }

}
