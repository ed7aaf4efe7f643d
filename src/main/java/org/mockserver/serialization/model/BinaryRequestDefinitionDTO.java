/*
 * Carries a binary definition's bytes and its not flag, which is passed to the superclass
 * constructor and read back by getNot. buildObject makes a new BinaryRequestDefinition that holds
 * the same byte array, not a copy.
 */
package org.mockserver.serialization.model;

import org.mockserver.model.BinaryRequestDefinition;

/**
 * The transfer form of a {@link BinaryRequestDefinition}.
 */
public class BinaryRequestDefinitionDTO extends RequestDefinitionDTO {

    private final byte[] binaryData;

    public BinaryRequestDefinitionDTO(BinaryRequestDefinition binaryRequestDefinition) {
        super(binaryRequestDefinition.getNot());
        binaryData = binaryRequestDefinition.getBinaryData();
    }

    @Override
    public BinaryRequestDefinition buildObject() {
        return new BinaryRequestDefinition()
            .withBinaryData(binaryData)
            .withNot(getNot());
    }

}
