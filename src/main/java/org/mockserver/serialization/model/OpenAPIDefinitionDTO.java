/*
 * Carries only an OpenAPI definition's not flag; buildObject makes a new OpenAPIDefinition with
 * it.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.OpenAPIDefinition;

/**
 * The transfer form of an {@link OpenAPIDefinition}.
 */
public class OpenAPIDefinitionDTO extends RequestDefinitionDTO {

    public OpenAPIDefinitionDTO(OpenAPIDefinition openAPIDefinition) {
        super(openAPIDefinition.getNot());
    }

    @Override
    public OpenAPIDefinition buildObject() {
        return new OpenAPIDefinition().withNot(getNot());
    }

}
