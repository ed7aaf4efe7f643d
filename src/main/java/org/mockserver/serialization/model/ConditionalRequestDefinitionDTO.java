/*
 * Carries only a conditional definition's not flag; buildObject makes a new
 * ConditionalRequestDefinition with that flag, null included when it was never set.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.ConditionalRequestDefinition;

/**
 * The transfer form of a {@link ConditionalRequestDefinition}.
 */
public class ConditionalRequestDefinitionDTO extends RequestDefinitionDTO {

    public ConditionalRequestDefinitionDTO(ConditionalRequestDefinition conditionalRequestDefinition) {
        super(conditionalRequestDefinition.getNot());
    }

    @Override
    public ConditionalRequestDefinition buildObject() {
        return new ConditionalRequestDefinition().withNot(getNot());
    }

}
