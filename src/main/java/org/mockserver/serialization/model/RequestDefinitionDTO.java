/*
 * Base for the serializable forms of request definitions, carrying the negation flag through
 * NotDTO. The static factory of picks the DTO subclass that matches a definition's runtime type,
 * and each subclass turns itself back into its model object through buildObject.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.BinaryRequestDefinition;
import org.mockserver.model.ConditionalRequestDefinition;
import org.mockserver.model.DnsRequestDefinition;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.OpenAPIDefinition;
import org.mockserver.model.RequestDefinition;

public abstract class RequestDefinitionDTO extends NotDTO {

    public RequestDefinitionDTO(Boolean not) {
        super(not);
    }

    /**
     * The instanceof checks run in order and the first match decides the DTO; a null definition
     * maps to null rather than raising an error.
     */
    public static RequestDefinitionDTO of(RequestDefinition requestDefinition) {
        if (requestDefinition == null) {
            return null;
        } else if (requestDefinition instanceof HttpRequest) {
            return new HttpRequestDTO((HttpRequest) requestDefinition);
        } else if (requestDefinition instanceof OpenAPIDefinition) {
            return new OpenAPIDefinitionDTO((OpenAPIDefinition) requestDefinition);
        } else if (requestDefinition instanceof DnsRequestDefinition) {
            return new DnsRequestDefinitionDTO((DnsRequestDefinition) requestDefinition);
        } else if (requestDefinition instanceof BinaryRequestDefinition) {
            return new BinaryRequestDefinitionDTO((BinaryRequestDefinition) requestDefinition);
        } else if (requestDefinition instanceof ConditionalRequestDefinition) {
            return new ConditionalRequestDefinitionDTO((ConditionalRequestDefinition) requestDefinition);
        } else if (requestDefinition instanceof AnyOfRequestDefinition) {
            return new AnyOfRequestDefinitionDTO((AnyOfRequestDefinition) requestDefinition);
        }
        // Reached only for a non-null definition of an unlisted type, whose class name goes into
        // the message.
        throw new IllegalArgumentException("a " + requestDefinition.getClass().getName() + " cannot be sent to MockServer as a request definition, only an http request, OpenAPI, DNS, binary, conditional or anyOf request definition can");
    }

    /**
     * Subclasses may narrow the return type, as AnyOfRequestDefinitionDTO does by returning
     * AnyOfRequestDefinition.
     */
    public abstract RequestDefinition buildObject();

}
