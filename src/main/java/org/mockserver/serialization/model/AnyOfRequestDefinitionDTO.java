/*
 * Converts an anyOf request matcher to and from its serializable form. The constructor keeps the
 * negation flag and turns each branch into a DTO through branchDTO, while buildObject rebuilds an
 * AnyOfRequestDefinition from the non-null branch DTOs. Because a branch may itself be a
 * conditional or anyOf matcher, both directions recurse through nested definitions.
 */
package org.mockserver.serialization.model;

import java.util.ArrayList;
import java.util.List;

import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.ConditionalRequestDefinition;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.OpenAPIDefinition;
import org.mockserver.model.RequestDefinition;

public class AnyOfRequestDefinitionDTO extends RequestDefinitionDTO {

    private List<RequestDefinitionDTO> anyOf;

    public AnyOfRequestDefinitionDTO(AnyOfRequestDefinition anyOfRequestDefinition) {
        // A null definition passes a null negation flag and leaves anyOf null, which buildObject
        // then treats as having no branches.
        super(anyOfRequestDefinition != null ? anyOfRequestDefinition.getNot() : null);
        if (anyOfRequestDefinition != null) {
            anyOf = new ArrayList<>();
            for (RequestDefinition branch : anyOfRequestDefinition.getAnyOf()) {
                anyOf.add(branchDTO(branch));
            }
        }
    }

    public AnyOfRequestDefinitionDTO() {
        super(false);
    }

    /**
     * Only HTTP, OpenAPI, conditional and anyOf branches are accepted here; any other non-null
     * type, such as a binary or DNS definition, raises IllegalArgumentException, and a null branch
     * becomes null.
     */
    static RequestDefinitionDTO branchDTO(RequestDefinition requestDefinition) {
        if (requestDefinition instanceof HttpRequest) {
            return new HttpRequestDTO((HttpRequest) requestDefinition);
        } else if (requestDefinition instanceof OpenAPIDefinition) {
            return new OpenAPIDefinitionDTO((OpenAPIDefinition) requestDefinition);
        } else if (requestDefinition instanceof ConditionalRequestDefinition) {
            return new ConditionalRequestDefinitionDTO((ConditionalRequestDefinition) requestDefinition);
        } else if (requestDefinition instanceof AnyOfRequestDefinition) {
            return new AnyOfRequestDefinitionDTO((AnyOfRequestDefinition) requestDefinition);
        } else if (requestDefinition != null) {
            throw new IllegalArgumentException("Unsupported request matcher branch type: " + requestDefinition.getClass().getSimpleName()
                + " (only httpRequest, openAPIDefinition, a conditional or an anyOf request matcher can be a branch)");
        }
        return null;
    }

    @Override
    public AnyOfRequestDefinition buildObject() {
        // Null entries are dropped, so a list holding an HTTP DTO and a null builds a definition
        // with one branch, and a null list builds one with no branches.
        List<RequestDefinition> branches = new ArrayList<>();
        if (anyOf != null) {
            for (RequestDefinitionDTO branch : anyOf) {
                if (branch != null) {
                    branches.add(branch.buildObject());
                }
            }
        }
        return new AnyOfRequestDefinition()
            .withAnyOf(branches)
            .withNot(getNot());
    }

    public List<RequestDefinitionDTO> getAnyOf() {
        return anyOf;
    }

    /**
     * Returns this so setters can be chained.
     */
    public AnyOfRequestDefinitionDTO setAnyOf(List<RequestDefinitionDTO> anyOf) {
        this.anyOf = anyOf;
        return this;
    }
}
