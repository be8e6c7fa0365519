/*
 * Connects through a native bridge library to named values on a shared host path, echoing
 * transformed results back and timing each exchange. The main method opens readers and writers,
 * flushes the inputs, then repeatedly sends a ready flag until the peer answers. It then polls
 * every input on a fixed 0.1 s schedule until 60 s of timer time pass or a stop flag arrives. Each
 * poll's duration goes into a histogram that is written out before native cleanup.
 */
package zalvinia;

import PerfTimerPkg.Histogram;
import PerfTimerPkg.PerfTimer;

public class LVComm {
    
    static {
        // The static initializer loads the library before any native method runs; if it cannot be
        // found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("LVCommJNI");
    }
    
    public static native int NViCreateReader(String hostName, String elementName);
    public static native int NViCreateWriter(String hostName, String elementName);
            
    public static native int NViFlushBufferDouble(int readerHandle, double timeOut);
    /**
     * Callers treat a nonzero return as meaning a fresh value was placed in the array; otherwise
     * the array's prior contents are kept.
     */
    public static native int NViGetDoubleIfAvailable(int readerHandle, double[] values);
    public static native void NViSendDouble(int writerHandle, double value);
    public static native int NViFlushBufferDoubleArray(int readerHandle, double timeOut, int arraySize);
    public static native int NViGetDoubleArrayIfAvailable(int readerHandle, double[] values);
    public static native void NViSendDoubleArray(int writerHandle, double[] values);
    
    public static native int NViFlushBufferBool(int readerHandle, double timeOut);
    public static native int NViGetBoolIfAvailable(int readerHandle, int[] values);
    /**
     * Booleans travel as ints, and the caller reads any nonzero value as true.
     */
    public static native void NViSendBool(int writerHandle, int value);
    public static native int NViFlushBufferBoolArray(int readerHandle, double timeOut, int arraySize);
    public static native int NViGetBoolArrayIfAvailable(int readerHandle, int[] values);
    public static native void NViSendBoolArray(int writerHandle, int[] values);
    
    public static native int NViFlushBufferInt(int readerHandle, double timeOut);
    public static native int NViGetIntIfAvailable(int readerHandle, int[] values);
    public static native void NViSendInt(int writerHandle, int value);
    public static native int NViFlushBufferIntArray(int readerHandle, double timeOut, int arraySize);
    public static native int NViGetIntArrayIfAvailable(int readerHandle, int[] values);
    public static native void NViSendIntArray(int writerHandle, int[] values);
    
    public static native void NViCleanUp();
    public static native void NViSetDebugPrint(int option);
    
    
    public static void main(String[] argv) {
        
        Histogram h = new Histogram(1, 10, 1.0e-6, 0.004);
        PerfTimer.InitPerfTimer();
        // Debug printing stays on through setup and the handshake and is switched off just before
        // the timed loop.
        NViSetDebugPrint(1);

        // Connect the readers and writers:
        String hostName = "\\\\localhost\\LVCommLib\\";
        int aReader = NViCreateReader(hostName, "a");
        int cReader = NViCreateReader(hostName, "c");
        int stopReader = NViCreateReader(hostName, "LVProgStop");
        int readyReader = NViCreateReader(hostName, "LVProgReady");
        int xReader = NViCreateReader(hostName, "x");
        int xiReader = NViCreateReader(hostName, "xi");
        int bWriter = NViCreateWriter(hostName, "b");
        int dWriter = NViCreateWriter(hostName, "d");
        int yWriter = NViCreateWriter(hostName, "y");
        int yiWriter = NViCreateWriter(hostName, "yi");
        int readyWriter = NViCreateWriter(hostName, "cProgReady");
        
        // Flush the input buffers:
        try { Thread.sleep(1000); } catch (InterruptedException ie) {}
        NViFlushBufferDouble(aReader, 5.0);
        NViFlushBufferInt(cReader, 5.0);
        NViFlushBufferBool(stopReader, 5.0);
        NViFlushBufferBool(readyReader, 5.0);
        // The size 3 matches the three-element arrays exchanged in the loop.
        NViFlushBufferDoubleArray(xReader, 5.0, 3);
        NViFlushBufferIntArray(xiReader, 5.0, 3);
        
        
        double tf = 60.0;
        double dtNet = 0.1;
        double tNextNet = 0.0;
        double t = PerfTimer.GetPerfTime();
        
        // Now wait for LabVIEW to be ready;
        boolean lvReady = false;
        double[] x = new double[]{1.1, 2.2, 3.3};
        double[] y = new double[]{1.1, 2.2, 3.3};
        int[] xi = new int[]{4,5,6};
        int[] yi = new int[]{10,11,12};
        
        // There is no timeout, so this spins forever if no nonzero ready reply ever arrives.
        while (!lvReady) {
            NViSendBool(readyWriter, 1);
            int[] readyReply = new int[]{ 0 };
            NViGetBoolIfAvailable(readyReader, readyReply);
            lvReady = readyReply[0] != 0;
        }
        
        NViSetDebugPrint(0);
        
        while (t <= tf) {
            
            if (t >= tNextNet) {
                
                // The next deadline advances by a fixed step rather than from the current time, so
                // late cycles catch up: with tNextNet at 0.1 and t reaching 0.35, cycles fire for
                // 0.1, 0.2 and 0.3 back to back.
                tNextNet = tNextNet + dtNet;
                
                double t0 = PerfTimer.GetPerfTime();
                // The seed value is used only if nothing is read, and then nothing is sent.
                double[] vd = new double[]{ 0.6 };
                if (NViGetDoubleIfAvailable(aReader, vd) != 0) {
                    NViSendDouble(bWriter, vd[0]+1.1);
                }
                int[] id = new int[]{ 4 };
                if (NViGetIntIfAvailable(cReader, id) != 0) {
                    NViSendInt(dWriter, 3*id[0]);
                }
                
                // Arrays are reused, so each output element is 3x+0.5; for example, 1.0 becomes
                // 3.5.
                if (NViGetDoubleArrayIfAvailable(xReader, x) != 0) {
                for (int i = 0; i < 3; i++)
                    y[i] = 3.0*x[i]+0.5;
                NViSendDoubleArray(yWriter, y);
                }
                
                if (NViGetIntArrayIfAvailable(xiReader, xi) != 0) {
                for (int i = 0; i < 3; i++)
                    yi[i] = 4*xi[i]+2;
                NViSendIntArray(yiWriter, yi);
                }
                
                // Only the read-and-reply work is timed; the stop check is not.
                h.HistValue(PerfTimer.GetPerfTime() - t0);
            
                int[] iStop = new int[]{ 0 };
                // Stopping needs both a successful read and a nonzero flag.
                if (NViGetBoolIfAvailable(stopReader, iStop) != 0) {
                    if (iStop[0] != 0)
                        break;
                }
            }
            
            // Between cycles the loop busy-waits, rereading the timer on every pass.
            t = PerfTimer.GetPerfTime();
                
        }
        
        h.WriteHistogram(null);
        // Cleanup runs whether the loop ended by timeout or by the stop flag.
        NViCleanUp();
    }
    
}
