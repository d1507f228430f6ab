/*
 * Fixes the plain rules of the voice response and result types. It covers how CodeResponse maps
 * server codes to error types, when a response counts as successful, what failed results carry,
 * and the byte layout WavHeader writes. None of it needs the Android runtime, so this is a plain
 * JUnit test.
 */
package app.optional.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ResponseRulesTest {

    @Test
    public void codeResponseMapsServerCodesToErrorTypes() {
        // Each row is {server code, expected error type}. Codes outside the table, such as 42 and
        // -1, fall to type 6.
        int[][] table = {{0, 0}, {-1001, 1}, {-1000, 2}, {-1103, 3}, {-1501, 4}, {-5000, 5}, {-1107, 7}, {42, 6}, {-1, 6}};
        for (int[] row : table) {
            CodeResponse response = new CodeResponse();
            response.code = row[0];
            assertEquals("code " + row[0], row[1], response.getErrorType());
        }
    }

    /**
     * The three concrete responses need both code 0 and the message SUCCESS, and a null message
     * fails even with code 0. BaseResponse starts out unsuccessful and succeeds once its message
     * is Success, with its code left at the default.
     */
    @Test
    public void successNeedsCodeZeroAndTheSuccessMessage() {
        VoiceTokenResponse token = new VoiceTokenResponse();
        VoiceUploadResponse upload = new VoiceUploadResponse();
        VoiceUrlResponse url = new VoiceUrlResponse();
        token.message = upload.message = url.message = "SUCCESS";
        assertTrue(token.isSuccess() && upload.isSuccess() && url.isSuccess());
        token.code = upload.code = url.code = -1;
        assertFalse(token.isSuccess() || upload.isSuccess() || url.isSuccess());
        token.code = upload.code = url.code = 0;
        token.message = upload.message = url.message = null;
        assertFalse(token.isSuccess() || upload.isSuccess() || url.isSuccess());

        BaseResponse base = new BaseResponse();
        assertFalse(base.isSuccess());
        base.message = "Success";
        assertTrue(base.isSuccess());
    }

    /**
     * A failure keeps its code and message but has a null file or an empty voice id.
     */
    @Test
    public void resultsSucceedOnCodeZeroOnly() {
        assertTrue(VoiceFileResult.success(new File("a")).isSuccess());
        VoiceFileResult fileFailure = VoiceFileResult.failure(-202, "gone");
        assertFalse(fileFailure.isSuccess());
        assertEquals(null, fileFailure.getFile());
        VoiceUrlResult urlFailure = VoiceUrlResult.failure(-103, "refused");
        assertFalse(urlFailure.isSuccess());
        assertEquals("", urlFailure.getVoiceId());
        assertEquals("id", VoiceUrlResult.success("id").getVoiceId());
    }

    @Test
    public void wavHeaderIs44LittleEndianBytes() {
        WavHeader header = new WavHeader();
        header.fileLength = 36 + 64000;
        header.fmtChunkSize = 16;
        header.audioFormat = 1;
        header.numChannels = 2;
        header.sampleRate = 16000;
        header.byteRate = 64000;
        header.blockAlign = 4;
        header.bitsPerSample = 16;
        header.dataLength = 64000;

        byte[] bytes = header.toByteArray();
        assertEquals(44, bytes.length);
        // Multi-byte fields are read little-endian at fixed offsets: the RIFF size at 4, the fmt
        // fields from 16 to 34, and the data length at 40.
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(64036, b.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        assertEquals(64000, b.getInt(28));
        assertEquals(4, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(64000, b.getInt(40));
    }
}
