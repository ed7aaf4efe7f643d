/*
 * Carries only an HTTP request's not flag; buildObject makes a new HttpRequest with it.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.HttpRequest;

/**
 * The transfer form of an {@link HttpRequest}.
 */
public class HttpRequestDTO extends RequestDefinitionDTO {

    public HttpRequestDTO(HttpRequest httpRequest) {
        super(httpRequest.getNot());
    }

    @Override
    public HttpRequest buildObject() {
        return new HttpRequest().withNot(getNot());
    }

}
