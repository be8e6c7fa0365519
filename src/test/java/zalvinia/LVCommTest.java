/*
 * Drives LVComm through files in a shared directory, then checks its bool-array writer and reader
 * within the same process.
 */
package zalvinia;

import static java.nio.file.StandardOpenOption.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import org.junit.Test;

public class LVCommTest {
    
    private static final Path DIR = Paths.get("/tmp/LVCommLib");
    
    private static void write(String name, String value) throws Exception {
        Files.writeString(DIR.resolve(name), value + "\n", CREATE, APPEND);
    }
    
    private static String waitFor(String name) throws Exception {
        Path p = DIR.resolve(name);
        // Polls until the file exists and ends with a newline, so a half-written value is never
        // returned; only the test timeout bounds this loop.
        while (!Files.exists(p) || !Files.readString(p).endsWith("\n"))
            Thread.sleep(10);
        return Files.readString(p).trim();
    }
    
    @Test(timeout = 30000)
    public void exchangesValuesUntilStopped() throws Exception {
        Files.createDirectories(DIR);
        // Emptying the directory first keeps files from an earlier run from satisfying waitFor.
        for (File f : DIR.toFile().listFiles())
            f.delete();
        write("LVProgStop", "1");
        Thread main = new Thread(() -> LVComm.main(null));
        main.start();
        waitFor("cProgReady");
        write("LVProgReady", "1");
        write("a", "2.5");
        write("c", "4");
        write("x", "1 2 3");
        write("xi", "4 5 6");
        // Each result file is awaited in turn, and the test expects these exact texts once the
        // trailing newline is trimmed.
        assertEquals("3.6", waitFor("b"));
        assertEquals("12", waitFor("d"));
        assertEquals("3.5 6.5 9.5", waitFor("y"));
        assertEquals("18 22 26", waitFor("yi"));
        write("LVProgStop", "1");
        main.join(5000);
        assertFalse(main.isAlive());
    }
    
    @Test
    public void boolArrayReadsOnceAsZeroOrOne() {
        String host = "\\\\localhost\\LVCommTest\\";
        int w = LVComm.NViCreateWriter(host, "flags");
        int r = LVComm.NViCreateReader(host, "flags");
        LVComm.NViFlushBufferBoolArray(r, 1.0, 2);
        // The reader is flushed before the send, and the nonzero 5 is expected back as 1.
        LVComm.NViSendBoolArray(w, new int[]{ 5, 0 });
        int[] v = new int[]{ 7, 7 };
        assertEquals(1, LVComm.NViGetBoolArrayIfAvailable(r, v));
        assertArrayEquals(new int[]{ 1, 0 }, v);
        // A second read with nothing new sent is expected to report 0.
        assertEquals(0, LVComm.NViGetBoolArrayIfAvailable(r, v));
        assertEquals(-1, LVComm.NViCreateReader("localhost\\", "a"));
    }
}
