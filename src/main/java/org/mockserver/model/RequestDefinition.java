/*
 * Base of every request definition, holding a three-state not flag: null when never set, otherwise
 * true or false. getNot hands back all three states for the DTOs to copy, while isNot reads null
 * as false. withNot returns this object cast to whatever subtype the caller expects, so chained
 * calls keep their concrete type.
 */
package org.mockserver.model;

/**
 * The base of every request definition: what an expectation matches a request against.
 */
public abstract class RequestDefinition {

    private Boolean not;

    /**
     * @return whether the definition is negated, or {@code null} when that was never set
     */
    public Boolean getNot() {
        return not;
    }

    /**
     * @return {@code true} only when the definition is negated ({@code not} is {@link Boolean#TRUE})
     */
    public boolean isNot() {
        return Boolean.TRUE.equals(not);
    }

    /**
     * Set whether the definition is negated
     * @param not {@code true} to match every request this definition doesn't match
     * @return this definition, as its own type
     */
    @SuppressWarnings("unchecked")
    public <T extends RequestDefinition> T withNot(Boolean not) {
        this.not = not;
        // The cast is unchecked: assigning the result to an unrelated subtype, such as new
        // HttpRequest().withNot(true) to a BinaryRequestDefinition, compiles but throws
        // ClassCastException at the assignment.
        return (T) this;
    }

}
