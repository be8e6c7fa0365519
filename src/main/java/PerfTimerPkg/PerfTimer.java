package PerfTimerPkg;

public class PerfTimer {
    
    private static long t0;
    
    // Sets the clock's zero to now.
    public static void InitPerfTimer() {
        t0 = System.nanoTime();
    }
    
    // Seconds since InitPerfTimer.
    public static double GetPerfTime() {
        // Before InitPerfTimer, t0 is 0 and the result is meaningless.
        return (System.nanoTime() - t0) * 1.0e-9;
    }
}
