/*
 * Carries only a DNS definition's not flag; buildObject makes a new DnsRequestDefinition with it,
 * null included.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.DnsRequestDefinition;

/**
 * The transfer form of a {@link DnsRequestDefinition}.
 */
public class DnsRequestDefinitionDTO extends RequestDefinitionDTO {

    public DnsRequestDefinitionDTO(DnsRequestDefinition dnsRequestDefinition) {
        super(dnsRequestDefinition.getNot());
    }

    @Override
    public DnsRequestDefinition buildObject() {
        return new DnsRequestDefinition().withNot(getNot());
    }

}
