/*
 * Checks log-spaced binning and the printed output for four samples: one under the range, one at
 * its top edge and two inside.
 */
package PerfTimerPkg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class HistogramTest {
    
    @Test
    public void countsValuesInLogBins() {
        Histogram h = new Histogram(1, 10, 1.0e-6, 0.004);
        for (double v : new double[]{ 5.0e-7, 2.0e-6, 0.003, 0.004 })
            h.HistValue(v);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        h.WriteHistogram(new PrintStream(b, true));
        String[] lines = b.toString().split("\n");
        // The first upper edge is 1e-6 times 4000^0.1, a tenth of the log of the ratio 0.004/1e-6.
        assertEquals("1.00000e-06 2.29195e-06 1", lines[0]);
        assertEquals("0.00174524 0.00400000 1", lines[9]);
        assertEquals("below 1 above 1", lines[10]);
        assertTrue(lines[11].startsWith("n 4 "));
    }
}
