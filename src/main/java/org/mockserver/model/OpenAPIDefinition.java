package org.mockserver.model;

/**
 * A request definition that matches an OpenAPI specification's operation.
 */
public class OpenAPIDefinition extends RequestDefinition {

}
