/*
 * Tests RequestDefinitionDTO.of, which picks the DTO subtype from the definition's class, and the
 * trip back through buildObject. of returns null for null and throws IllegalArgumentException for
 * an unknown subclass. An anyOf DTO converts each branch, keeps its type and not flag at every
 * level of nesting and drops null branches. It refuses DNS and binary branches when it is
 * constructed.
 */
package org.mockserver.serialization.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.BinaryRequestDefinition;
import org.mockserver.model.ConditionalRequestDefinition;
import org.mockserver.model.DnsRequestDefinition;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.OpenAPIDefinition;
import org.mockserver.model.RequestDefinition;

import static org.junit.jupiter.api.Assertions.*;

class RequestDefinitionDTOTest {

    @Test
    void givesTheDTOOfEachDefinitionType() {
        assertInstanceOf(HttpRequestDTO.class, RequestDefinitionDTO.of(new HttpRequest()));
        assertInstanceOf(OpenAPIDefinitionDTO.class, RequestDefinitionDTO.of(new OpenAPIDefinition()));
        assertInstanceOf(DnsRequestDefinitionDTO.class, RequestDefinitionDTO.of(new DnsRequestDefinition()));
        assertInstanceOf(BinaryRequestDefinitionDTO.class, RequestDefinitionDTO.of(new BinaryRequestDefinition()));
        assertInstanceOf(ConditionalRequestDefinitionDTO.class, RequestDefinitionDTO.of(new ConditionalRequestDefinition()));
        assertInstanceOf(AnyOfRequestDefinitionDTO.class,
            RequestDefinitionDTO.of(new AnyOfRequestDefinition().withAnyOf(Collections.<RequestDefinition>emptyList())));
        assertNull(RequestDefinitionDTO.of(null));
        // An anonymous subclass is none of the known types, so of refuses it.
        assertThrows(IllegalArgumentException.class, () -> RequestDefinitionDTO.of(new RequestDefinition() {
        }));
    }

    @Test
    void anyOfGoesToDTOsAndBackKeepingTypesAndNotAndDroppingNullBranches() {
        AnyOfRequestDefinition nested = new AnyOfRequestDefinition()
            .withAnyOf(Collections.<RequestDefinition>singletonList(new HttpRequest().withNot(true)));
        // Five branches, one of them null, with not set on the anyOf, on the OpenAPI branch and on
        // the nested anyOf.
        AnyOfRequestDefinition anyOf = new AnyOfRequestDefinition()
            .withAnyOf(Arrays.asList(new HttpRequest(), new OpenAPIDefinition().withNot(true),
                new ConditionalRequestDefinition(), null, nested.withNot(true)))
            .withNot(true);

        AnyOfRequestDefinition built = (AnyOfRequestDefinition) RequestDefinitionDTO.of(anyOf).buildObject();

        assertTrue(built.isNot());
        List<RequestDefinition> branches = built.getAnyOf();
        // The null branch is dropped, leaving four in their original order.
        assertEquals(4, branches.size());
        assertInstanceOf(HttpRequest.class, branches.get(0));
        assertFalse(branches.get(0).isNot());
        assertInstanceOf(OpenAPIDefinition.class, branches.get(1));
        assertTrue(branches.get(1).isNot());
        assertInstanceOf(ConditionalRequestDefinition.class, branches.get(2));
        // The nested anyOf keeps its own not and its inner branch's not.
        AnyOfRequestDefinition builtNested = (AnyOfRequestDefinition) branches.get(3);
        assertTrue(builtNested.isNot());
        assertInstanceOf(HttpRequest.class, builtNested.getAnyOf().get(0));
        assertTrue(builtNested.getAnyOf().get(0).isNot());
    }

    @Test
    void refusesADnsOrBinaryBranch() {
        for (RequestDefinition branch : Arrays.asList(new DnsRequestDefinition(), new BinaryRequestDefinition())) {
            AnyOfRequestDefinition anyOf = new AnyOfRequestDefinition().withAnyOf(Collections.singletonList(branch));
            // The DTO constructor itself throws, for a DNS branch and for a binary branch alike.
            assertThrows(IllegalArgumentException.class, () -> new AnyOfRequestDefinitionDTO(anyOf));
        }
    }

    @Test
    void emptyAnyOfDTOBuildsAnEmptyAnyOf() {
        // A DTO made with no definition builds an anyOf whose list is empty, not null, and whose
        // isNot is false.
        AnyOfRequestDefinition built = new AnyOfRequestDefinitionDTO().buildObject();

        assertTrue(built.getAnyOf().isEmpty());
        assertFalse(built.isNot());
    }

    @Test
    void binaryDefinitionKeepsItsBytesAndNot() {
        byte[] bytes = {0, 1, (byte) 0xff};

        BinaryRequestDefinition built = (BinaryRequestDefinition) RequestDefinitionDTO
            .of(new BinaryRequestDefinition().withBinaryData(bytes).withNot(true)).buildObject();

        // The bytes, including 0 and 0xff, come back equal.
        assertArrayEquals(bytes, built.getBinaryData());
        assertTrue(built.isNot());
    }

}
