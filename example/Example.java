import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.mockserver.codec.MultipartFormDataDecoder;
import org.mockserver.mock.OpenRecordedStreams;
import org.mockserver.model.AnyOfRequestDefinition;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.OpenAPIDefinition;
import org.mockserver.model.RequestDefinition;
import org.mockserver.model.StreamingBody;
import org.mockserver.serialization.model.RequestDefinitionDTO;
import org.mockserver.socket.ConnectionClosingEvent;

/**
 * Runs each public part once on input it makes itself and prints what it computed.
 */
public class Example {

    public static void main(String[] args) {
        // an anyOf definition to its DTO and back
        AnyOfRequestDefinition anyOf = new AnyOfRequestDefinition()
            .withAnyOf(Arrays.<RequestDefinition>asList(new HttpRequest(), new OpenAPIDefinition().withNot(true)));
        RequestDefinitionDTO dto = RequestDefinitionDTO.of(anyOf);
        AnyOfRequestDefinition built = (AnyOfRequestDefinition) dto.buildObject();
        System.out.println("DTO: " + dto.getClass().getSimpleName());
        for (RequestDefinition branch : built.getAnyOf()) {
            System.out.println("  branch " + branch.getClass().getSimpleName() + " not=" + branch.isNot());
        }

        // a two-part multipart/form-data body decoded
        byte[] body = ("--b1\r\n"
            + "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
            + "hello\r\n"
            + "--b1\r\n"
            + "Content-Disposition: form-data; name=\"file\"; filename=\"data.bin\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n"
            + "\u0001\u0002\u0003\r\n"
            + "--b1--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        List<MultipartFormDataDecoder.DecodedPart> parts = MultipartFormDataDecoder.decode("multipart/form-data; boundary=b1", body);
        for (MultipartFormDataDecoder.DecodedPart part : parts) {
            System.out.println("part name=" + part.getName() + " filename=" + part.getFilename()
                + " contentType=" + part.getContentType() + " bytes=" + Arrays.toString(part.getBytes()));
        }

        // a streaming body recorded when it completes
        OpenRecordedStreams streams = new OpenRecordedStreams();
        StreamingBody streamingBody = new StreamingBody();
        streams.track(streamingBody, () -> System.out.println("recorded the streamed response"));
        streamingBody.complete();
        System.out.println("not recorded on stop: " + streams.completeAllOnStop(OpenRecordedStreams.STOP_WAIT_MILLIS));

        System.out.println("closing signal: " + ConnectionClosingEvent.INSTANCE);
    }

}
