package org.mockserver.model;

/**
 * A request definition that matches a condition over other request definitions.
 */
public class ConditionalRequestDefinition extends RequestDefinition {

}
