/*
 * Runs imread through the Imread wrapper and checks the array it returns. It checks the array's
 * class, its dimensions, and each element in column-major order. It also checks that a missing
 * file raises an MWException, and that a call still returns a result while the property
 * imread.MCRRemoteURL is set. Each test disposes its Imread instance.
 */
package imread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsA24BitBmpAsUint8HeightWidthAnd3() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                // Each pixel gets red 10x+100y, green x+1 and blue 250-y. For example, pixel (2,1)
                // is red 120, green 3, blue 249.
                image.setRGB(x, y, (10 * x + 100 * y) << 16 | (x + 1) << 8 | 250 - y);
            }
        }
        File file = folder.newFile("pixels.bmp");
        ImageIO.write(image, "bmp", file);

        Imread imread = new Imread();
        try {
            MWNumericArray pixels = (MWNumericArray) imread.imread(1, file.getPath())[0];
            assertEquals(MWClassID.UINT8, pixels.classID());
            // The dimensions are height, width and channels: 2 rows, 3 columns, 3 colours.
            assertArrayEquals(new int[] {2, 3, 3}, pixels.getDimensions());
            for (int y = 0; y < 2; y++) {
                for (int x = 0; x < 3; x++) {
                    int rgb = image.getRGB(x, y);
                    for (int c = 0; c < 3; c++) {
                        // The 1-based column-major index of row y, column x and channel c in a
                        // 2-by-3-by-3 array is 1+y+2x+6c; for example, x=2, y=1, c=0 gives 6.
                        // Bytes are signed in Java, so & 0xFF restores the 0 to 255 value.
                        int value = ((Byte) pixels.get(1 + y + 2 * x + 6 * c)) & 0xFF;
                        // Shifting by 16-8c picks red for c=0, green for c=1 and blue for c=2,
                        // matching the channel order of the array.
                        assertEquals((rgb >> (16 - 8 * c)) & 0xFF, value);
                    }
                }
            }
        } finally {
            imread.dispose();
        }
    }

    @Test
    public void anMErrorReachesTheCallerWithOctavesMessage() throws Exception {
        Imread imread = new Imread();
        try {
            // The error raised inside the runtime must reach Java as an MWException whose message
            // contains the runtime's own text.
            imread.imread(1, new File(folder.getRoot(), "missing.bmp").getPath());
            fail("imread of a missing file gave no error");
        } catch (MWException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("imread: unable to find file"));
        } finally {
            imread.dispose();
        }
    }

    @Test
    public void aRemoteUrlFallsBackToTheLocalRuntime() throws Exception {
        File file = folder.newFile("one.bmp");
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(0, 0, 0xFF0000);
        ImageIO.write(image, "bmp", file);
        // The test sets the system property and expects the 4-by-4-by-3 result to come back
        // anyway. The finally block clears the property so that later tests do not see it.
        System.setProperty("imread.MCRRemoteURL", "rmi://localhost:1099/imread");
        try {
            Imread imread = new Imread();
            assertArrayEquals(new int[] {4, 4, 3},
                              ((MWNumericArray) imread.imread(1, file.getPath())[0]).getDimensions());
            imread.dispose();
        } finally {
            System.clearProperty("imread.MCRRemoteURL");
        }
    }
}
