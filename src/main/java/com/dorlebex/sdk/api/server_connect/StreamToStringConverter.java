package com.dorlebex.sdk.api.server_connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamToStringConverter {

    /**
     * Reads the stream to its end and closes it. A null charset means UTF-8; with addLineBreaks
     * false the lines are joined with no line break.
     */
    public static String readStream(InputStream stream, String charset, boolean addLineBreaks) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset == null ? "UTF-8" : charset))) {
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line).append(addLineBreaks ? "\n" : "");
            }
        }
        return sb.toString();
    }
}
