/*
 * Runs MatlabTest's main in a separate JVM that uses a temporary folder as its working directory.
 * The folder holds a file named filename with seven numbers in it. The run must exit with 0, print
 * 3.0, and leave a file 1dtest holding one line of seven space-separated values.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabTestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsTest1dOnTheFileFilenameAndPrintsX3() throws Exception {
        Files.write(new File(folder.getRoot(), "filename").toPath(), List.of("1 5 2 8 3 9 4"));
        // A child process is needed because the working directory of the running JVM cannot be
        // changed. It uses the same java binary and class path, and merges its error stream into
        // its output.
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "MatlabTest")
            .directory(folder.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe. The text is
        // then used as the failure message.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(printed, 0, process.waitFor());

        assertEquals(printed, "3.0", printed.trim());
        List<String> lines = Files.readAllLines(new File(folder.getRoot(), "1dtest").toPath());
        assertEquals(1, lines.size());
        assertEquals(lines.get(0), 7, lines.get(0).split(" ").length);
    }
}
