/*
 * Holds one Boolean not flag fixed at construction, keeping null, true and false distinct.
 */
package org.mockserver.serialization.model;

/**
 * The base of the DTOs that carry a {@code not} flag.
 */
public class NotDTO {

    private final Boolean not;

    public NotDTO(Boolean not) {
        this.not = not;
    }

    /**
     * @return whether the definition is negated, or {@code null} when that was never set
     */
    public Boolean getNot() {
        return not;
    }

}
