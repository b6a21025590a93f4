/*
 * Tests the 2D filter jalviNo on images stored as column-major MWNumericArrays. A constant image
 * must come back unchanged. A noisy step image must lose at least half its noise on each side and
 * keep its step, with both values 1 and 2 of the last argument. The tests also cover main, the
 * constructor that takes a folder path, and disposeAllInstances.
 */
package jalviNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JalviNoTest {
    private static final int N = 20;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An N-by-N image: 50 left of the middle, 150 right of it, plus noise of the given size. */
    private static MWNumericArray stepImage(double noise) {
        MWNumericArray image = MWNumericArray.newInstance(new int[] {N, N}, MWClassID.DOUBLE, MWComplexity.REAL);
        Random random = new Random(7);
        for (int i = 1; i <= N * N; i++) {
            // (i-1)/N is the 0-based column of the 1-based index i. Columns 0 to 9 start at 50 and
            // columns 10 to 19 at 150, with uniform noise between -noise and +noise from a Random
            // seeded with 7.
            image.set(i, ((i - 1) / N < N / 2 ? 50 : 150) + noise * (2 * random.nextDouble() - 1));
        }
        return image;
    }

    /** The spread of the values in columns from to to (1-based) of rows 3 to N-2. */
    private static double spread(MWNumericArray image, int from, int to) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int col = from; col <= to; col++) {
            for (int row = 3; row <= N - 2; row++) {
                // row + N*(col-1) is the 1-based column-major index. Rows 3 to N-2 skip the two
                // border rows.
                double v = (Double) image.get(row + N * (col - 1));
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return max - min;
    }

    @Test
    public void aConstantImageComesBackUnchanged() throws Exception {
        JalviNo jalviNo = new JalviNo();
        MWNumericArray image = MWNumericArray.newInstance(new int[] {4, 5}, MWClassID.DOUBLE, MWComplexity.REAL);
        for (int i = 1; i <= 20; i++) {
            // Every element is 90.1. The output must print the same as the input.
            image.set(i, 0.1 + 90);
        }
        MWNumericArray out = (MWNumericArray) jalviNo.jalviNo(1, image, 10, 1 / 7.0, 30, 1)[0];
        assertEquals(image.toString(), out.toString());
        jalviNo.dispose();
    }

    @Test
    public void bothOptionsSmoothNoiseAndKeepTheStep() throws Exception {
        JalviNo jalviNo = new JalviNo();
        MWNumericArray image = stepImage(10);
        for (int option = 1; option <= 2; option++) {
            MWNumericArray out = (MWNumericArray) jalviNo.jalviNo(1, image, 20, 1 / 7.0, 30, option)[0];
            // Columns 2 to 8 and 13 to 19 keep clear of the border and of the step between columns
            // 10 and 11. The range of values in each block must fall below half of the input's
            // range.
            assertTrue("option " + option, spread(out, 2, N / 2 - 2) < spread(image, 2, N / 2 - 2) / 2);
            assertTrue("option " + option, spread(out, N / 2 + 3, N - 1) < spread(image, N / 2 + 3, N - 1) / 2);
            // Row 10 of columns 10 and 11 are the last left and first right pixels. Of the input's
            // step of 100, more than 40 must remain.
            double left = (Double) out.get(N / 2 + N * (N / 2 - 1));
            double right = (Double) out.get(N / 2 + N * (N / 2));
            assertTrue("option " + option + ": " + left + " | " + right, right - left > 40);
        }
        jalviNo.dispose();
    }

    @Test
    public void mainEvaluatesItsArgumentsAndPrintsTheResult() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // The arguments are given as strings, for example the 4-by-4 array magic(4), and the
            // test captures System.out while main runs.
            JalviNo.main(new String[] {"magic(4)", "1", "0.1", "30", "1"});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("ans ="));
        // From "ans =" on, the printed text must be six lines: that line, a blank line and the
        // four rows. The last row must hold four numbers separated by single spaces.
        String[] rows = text.substring(text.indexOf("ans =")).trim().split("\n");
        assertEquals(text, 4 + 2, rows.length);
        assertEquals(text, 4, rows[5].trim().split(" ").length);
    }

    @Test
    public void thePathConstructorExtractsTheArchiveInThatFolderAndRuns() throws Exception {
        // The archive is copied from beside Anisodiff2DMCRFactory on the class path into the
        // temporary folder.
        try (InputStream ctf = Anisodiff2DMCRFactory.class.getResourceAsStream("jalviNo.ctf")) {
            Files.copy(ctf, new File(folder.getRoot(), "jalviNo.ctf").toPath());
        }
        JalviNo jalviNo = new JalviNo(folder.getRoot().getPath());
        // Building with the folder path must extract jalviNo.m there, and a scalar 3.0 must come
        // back as 3.0.
        assertTrue(new File(folder.getRoot(), "jalviNo.m").exists());
        assertEquals("3.0", jalviNo.jalviNo(1, 3.0, 5, 0.2, 30, 2)[0].toString());
        jalviNo.dispose();
    }

    @Test
    public void disposeAllInstancesTerminatesEveryLiveInstance() throws Exception {
        JalviNo first = new JalviNo();
        JalviNo second = new JalviNo();
        // After disposeAllInstances, each of the two instances made before it must throw
        // IllegalStateException when called.
        JalviNo.disposeAllInstances();
        for (JalviNo jalviNo : new JalviNo[] {first, second}) {
            try {
                jalviNo.jalviNo(1, 1.0, 1, 0.1, 30, 1);
                fail("a disposed instance still runs");
            } catch (IllegalStateException e) {
                // its runtime is terminated
            }
        }
    }
}
