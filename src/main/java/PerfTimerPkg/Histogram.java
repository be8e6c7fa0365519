/*
 * Sorts double samples into bins whose edges are fixed at construction, evenly or on a log scale,
 * and keeps count, sum, minimum and maximum. HistValue takes one sample at a time, and
 * WriteHistogram prints the bins, the out-of-range tallies and the summary.
 */
package PerfTimerPkg;

import java.io.PrintStream;

public class Histogram {
    
    private final double[] edges;
    private final int[] counts;
    private int below, above, n;
    private double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY, sum;
    
    // Type 1 spaces the bin edges logarithmically from minVal to maxVal, type 0 evenly.
    public Histogram(int type, int nBins, double minVal, double maxVal) {
        edges = new double[nBins + 1];
        counts = new int[nBins];
        for (int i = 0; i < nBins; i++)
            edges[i] = type == 1 ? minVal * Math.pow(maxVal / minVal, (double) i / nBins)
                                 : minVal + (maxVal - minVal) * i / nBins;
        // Assigned directly so the top edge is exactly maxVal despite rounding in pow.
        edges[nBins] = maxVal;
    }
    
    public void HistValue(double v) {
        n++;
        sum += v;
        min = Math.min(min, v);
        max = Math.max(max, v);
        if (v < edges[0]) {
            below++;
        } else if (v >= edges[counts.length]) {
            above++;
        } else {
            int i = counts.length - 1;
            // Walks down from the top bin, where each bin's lower edge is inclusive; a value equal
            // to maxVal was already counted as above.
            while (v < edges[i])
                i--;
            counts[i]++;
        }
    }
    
    public void WriteHistogram(PrintStream out) {
        if (out == null)
            out = System.out;
        for (int i = 0; i < counts.length; i++)
            out.printf("%g %g %d%n", edges[i], edges[i + 1], counts[i]);
        out.printf("below %d above %d%n", below, above);
        out.printf("n %d min %g mean %g max %g%n", n, min, sum / n, max);
    }
}
