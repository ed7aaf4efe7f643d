/*
 * Holds the exact bytes a binary payload must equal, set fluently with withBinaryData. The array
 * is kept as given, so later changes to it by the caller change what the definition holds.
 */
package org.mockserver.model;

/**
 * A request definition that matches a binary (non-HTTP) payload by its exact bytes.
 */
public class BinaryRequestDefinition extends RequestDefinition {

    private byte[] binaryData;

    /**
     * @return the exact bytes to match, or {@code null} when none were set
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * @param binaryData the exact bytes to match
     * @return this definition
     */
    public BinaryRequestDefinition withBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
        return this;
    }

}
