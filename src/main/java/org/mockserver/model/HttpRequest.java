package org.mockserver.model;

/**
 * A request definition that matches an HTTP request.
 */
public class HttpRequest extends RequestDefinition {

}
