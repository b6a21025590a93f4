/*
 * Tests the 1D filter priraTia on column and row vectors. A constant signal must come back with
 * the same shape and values. A noisy step must keep its shape, lose more than half its noise on
 * each side, and keep most of its step, with both values 1 and 2 of the last argument.
 * disposeAllInstances must stop every instance made before it.
 */
package priraTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Random;

import org.junit.Test;

public class PriraTiaTest {
    /** The spread of the values at 1-based positions from to to. */
    private static double spread(MWNumericArray signal, int from, int to) {
        // Returns the range of values over the 1-based linear positions from to to, inclusive.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            min = Math.min(min, (Double) signal.get(i));
            max = Math.max(max, (Double) signal.get(i));
        }
        return max - min;
    }

    @Test
    public void aConstantColumnComesBackUnchangedAndKeepsItsShape() throws Exception {
        PriraTia priraTia = new PriraTia();
        MWNumericArray signal = MWNumericArray.newInstance(new int[] {6, 1}, MWClassID.DOUBLE, MWComplexity.REAL);
        for (int i = 1; i <= 6; i++) {
            // A 6-by-1 column of 1/3. The output must have the same dimensions and print the same.
            signal.set(i, 1 / 3.0);
        }
        MWNumericArray out = (MWNumericArray) priraTia.priraTia(1, signal, 10, 0.25, 30, 1)[0];
        assertArrayEquals(new int[] {6, 1}, out.getDimensions());
        assertEquals(signal.toString(), out.toString());
        priraTia.dispose();
    }

    @Test
    public void bothOptionsSmoothNoiseAndKeepTheStep() throws Exception {
        PriraTia priraTia = new PriraTia();
        MWNumericArray signal = MWNumericArray.newInstance(new int[] {1, 60}, MWClassID.DOUBLE, MWComplexity.REAL);
        Random random = new Random(5);
        for (int i = 1; i <= 60; i++) {
            // Positions 1 to 30 start at 0 and positions 31 to 60 at 100. 16*nextDouble()-8 adds
            // noise in [-8, 8) from a Random seeded with 5.
            signal.set(i, (i <= 30 ? 0 : 100) + 16 * random.nextDouble() - 8);
        }
        for (int option = 1; option <= 2; option++) {
            MWNumericArray out = (MWNumericArray) priraTia.priraTia(1, signal, 10, 0.25, 30, option)[0];
            assertArrayEquals(new int[] {1, 60}, out.getDimensions());
            // Positions 5 to 26 and 35 to 56 stay clear of the ends and of the step between
            // positions 30 and 31. The range in each must fall below half of the input's.
            assertTrue("option " + option, spread(out, 5, 26) < spread(signal, 5, 26) / 2);
            assertTrue("option " + option, spread(out, 35, 56) < spread(signal, 35, 56) / 2);
            // Of the step of 100 between positions 30 and 31, more than 40 must remain.
            assertTrue("option " + option, (Double) out.get(31) - (Double) out.get(30) > 40);
        }
        priraTia.dispose();
    }

    @Test
    public void disposeAllInstancesTerminatesEveryLiveInstance() throws Exception {
        PriraTia first = new PriraTia();
        PriraTia second = new PriraTia();
        PriraTia.disposeAllInstances();
        for (PriraTia priraTia : new PriraTia[] {first, second}) {
            try {
                priraTia.priraTia(1, 1.0, 1, 0.25, 30, 1);
                fail("a disposed instance still runs");
            } catch (IllegalStateException e) {
                // its runtime is terminated
            }
        }
    }
}
