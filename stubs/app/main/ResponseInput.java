// Stand-in for the SDK core's streamed response body (replacement in stubs/, see README).
package app.main;

import java.io.IOException;
import java.io.InputStream;

public class ResponseInput {
    private final InputStream in;

    public ResponseInput(InputStream in) {
        this.in = in;
    }

    public InputStream in() throws IOException {
        return in;
    }
}
