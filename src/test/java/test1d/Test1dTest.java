/*
 * Checks that test1d reads a signal from a text file and writes rows of it to an output file. The
 * input's nine numbers are spread over three lines. The output file starts with an old line, and
 * after the call it must hold exactly 7/3 = 2 lines, each of nine numbers.
 */
package test1d;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Test1dTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheSignalEveryOutputIltersIterations() throws Exception {
        File input = folder.newFile("signal.txt");
        Files.write(input.toPath(), List.of("0 0 0 10", "10 10 0 0", "0"));
        File output = new File(folder.getRoot(), "out.txt");
        Files.write(output.toPath(), List.of("left from before"));

        Test1d test1d = new Test1d();
        test1d.test1d(input.getPath(), 7, output.getPath(), 3);
        test1d.dispose();

        List<String> lines = Files.readAllLines(output.toPath());
        // Integer division gives 2 lines for 7 and 3. The old line does not count, because only
        // two lines may be there in all.
        assertEquals(7 / 3, lines.size());
        for (String line : lines) {
            // The split on one or more spaces allows numbers that are padded with extra spaces.
            assertEquals(line, 9, line.trim().split(" +").length);
        }
    }
}
