/*
 * Fills a fixed table of 83 strings from a UTF-8 resource; readAll, which reads a stream whole
 * into memory, also serves ImageFont and TrackLoader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringTable {
    public static String[] strings = new String[83];

    // A UTF-8 text file, line i is strings[i]; "\n" in a line stands for a line break
    public static void load(String fileName) throws IOException {
        String text = new String(readAll(fileName.getClass().getResourceAsStream(fileName)), "UTF-8");
        int start = 0;
        // Stops after 83 lines or at the end of the text; any extra lines are ignored and missing
        // ones stay null.
        for (int i = 0; i < strings.length && start < text.length(); i++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            StringBuffer line = new StringBuffer();
            for (int n = start; n < end; n++) {
                char c = text.charAt(n);
                // A backslash not followed by n, or at the end of a line, is kept as it is.
                if (c == '\\' && n + 1 < end && text.charAt(n + 1) == 'n') {
                    line.append('\n');
                    n++;
                } else if (c != '\r') {
                    line.append(c);
                }
            }
            strings[i] = line.toString();
            start = end + 1;
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
            data.write(buffer, 0, n);
        }
        // Closes the caller's stream once it reaches the end.
        is.close();
        return data.toByteArray();
    }
}
