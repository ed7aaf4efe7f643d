package org.mockserver.model;

/**
 * A request definition that matches a DNS request.
 */
public class DnsRequestDefinition extends RequestDefinition {

}
