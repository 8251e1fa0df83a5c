// Stand-in for Kotlin's file and range helpers: readText, appendText and coerceIn.
package r0;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public final class H_2 {
    private H_2() {}

    public static String x(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void b(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static int f(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float e(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
