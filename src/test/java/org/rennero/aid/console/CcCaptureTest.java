/*
 * Checks CcCapture against the real System.out and System.err: each test creates captures in the
 * out and err fields, prints between startCapture and stopCapture, and asserts on the lines
 * captured. The @After method releases whichever fields are set, so a failing test still frees the
 * streams; the guard tested here throws on a second capture of a stream that is still held, so
 * without that release one failure would spread to later tests. Tests cover line splitting, ignore
 * strings with selectors, start and stop strings, both kinds of clearing, and the misuse guard and
 * its messages.
 */
package org.rennero.aid.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * Capturing System.out and System.err, shaping the capture, and the usage guard.
 */
public class CcCaptureTest {

    private CcCapture out;
    private CcCapture err;

    /**
     * Each field is checked for null because a test may set only one of them.
     */
    @After
    public void releaseCaptures() {
        if (out != null) {
            out.cleanupOnExit();
        }
        if (err != null) {
            err.cleanupOnExit();
        }
    }

    @Test
    public void capturesOutAndErrLineByLine() {
        err = new CcCapture(System.err);
        out = new CcCapture(System.out);
        err.startCapture();
        out.startCapture();
        System.out.println("first");
        System.err.println("oops");
        System.out.println("second");
        out.stopCapture();
        err.stopCapture();

        // Only the two System.out prints reach out, split into lines without their line ends; the
        // System.err print went to err alone.
        assertArrayEquals(new String[] {"first", "second"}, out.getAllLines());
        // getLineN counts from zero, so index 1 is the second print.
        assertEquals("second", out.getLineN(1));
        assertArrayEquals(new String[] {"oops"}, err.getAllLines());

        // cleanupOnExit frees the stream for a new capture, which here records a numbered print.
        out.cleanupOnExit();
        out = new CcCapture(System.out);
        out.startCapture();
        err.printAllLines(true);
        out.stopCapture();
        // printAllLines(true) writes three lines for err's single captured line; the numbered one
        // sits at index 1 with the line index 0 in front.
        assertEquals(3, out.getAllLines().length);
        assertEquals(" 0 : oops", out.getLineN(1));
    }

    @Test
    public void shapesTheCapture() {
        out = new CcCapture(System.out);
        out.setSelectorType("Linux");
        // With the selector type Linux, the linux=> entry applies and DEBUG lines are dropped, the
        // windows=> entry is skipped so keep me survives, and noise has no selector and applies as
        // it stands.
        out.startCapture("linux=>DEBUG", "windows=>keep", "noise");
        System.out.println("keep me");
        System.out.println("DEBUG hidden");
        System.out.println("some noise");
        out.stopCapture();
        assertArrayEquals(new String[] {"keep me"}, out.getAllLines());

        // Keeping the ignore strings is why DEBUG b is missing from the result below.
        out.clearBuffer(CcCapture.ClearBufferKind.RETAIN_IGNORE_IF_CONTAINS);
        // Capture starts at the start string within its line, dropping the text before it, and
        // ends with the whole line holding the stop string, so before and after are left out.
        out.startWhen("BEGIN");
        out.stopWhen("END");
        out.startCapture();
        System.out.println("before");
        // The second "B" breaks the partial match and must itself start the start string anew.
        System.out.println("BBEGIN a");
        System.out.println("DEBUG b");
        System.out.println("c END");
        System.out.println("after");
        out.stopCapture();
        assertArrayEquals(new String[] {"BEGIN a", "c END"}, out.getAllLines());

        // CLEAR_ALL drops the ignore strings and the start and stop strings alike, so both lines
        // come through.
        out.clearBuffer(CcCapture.ClearBufferKind.CLEAR_ALL);
        out.startCapture();
        System.out.println("DEBUG back");
        System.out.println("after");
        out.stopCapture();
        assertArrayEquals(new String[] {"DEBUG back", "after"}, out.getAllLines());
    }

    @Test
    public void emptyIgnoreStringAloneDropsBlankLines() {
        out = new CcCapture(System.out);
        // An empty ignore string drops the blank line only; lines with text are kept, as the
        // assertion shows.
        out.startCapture("");
        System.out.println("x");
        System.out.println();
        System.out.println("y");
        out.stopCapture();
        assertArrayEquals(new String[] {"x", "y"}, out.getAllLines());

        // Clearing without retaining ignore-if-contains forgets the blank-line setting too.
        out.clearBuffer(CcCapture.ClearBufferKind.CLEAR_ALL);
        out.startCapture();
        System.out.println("x");
        System.out.println();
        System.out.println("y");
        out.stopCapture();
        assertArrayEquals(new String[] {"x", "", "y"}, out.getAllLines());
    }

    @Test
    public void refusesMisuse() {
        out = new CcCapture(System.out);
        try {
            // A second capture of System.out while the first is still held throws.
            new CcCapture(System.out);
            fail("second capture of System.out");
        } catch (CcRuntimeException expected) {
        }
        try {
            // Streams other than System.out and System.err are refused.
            new CcCapture(new PrintStream(new ByteArrayOutputStream()));
            fail("capture of another stream");
        } catch (CcRuntimeException expected) {
        }

        out.startCapture();
        System.out.println("only");
        out.stopCapture();
        try {
            // Index 1 is out of range for a single captured line.
            out.getLineN(1);
            fail("line out of range");
        } catch (CcRuntimeException e) {
            StackTraceElement[] trace = e.getStackTrace();
            assertTrue(trace.length > 0);
            // The thrown exception carries no frame from the library's package, so its top frame
            // points into the caller.
            for (StackTraceElement frame : trace) {
                assertFalse(frame.toString(), frame.getClassName().startsWith("org.rennero.aid.console."));
            }
        }
        try {
            // After a misuse the object refuses any further use, and the message says so.
            out.startCapture();
            fail("object used after a misuse");
        } catch (CcRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("may not be reused"));
        }

        // The misuse released System.out for a new capture.
        out = new CcCapture(System.out);
    }

    @Test
    public void secondCaptureNamesWhereTheFirstWasMade() {
        out = new CcCapture(System.out);
        try {
            new CcCapture(System.out);
            fail("second capture of System.out");
        } catch (CcRuntimeException e) {
            // The refusal names the file and method where the capture that still holds the stream
            // was created.
            assertTrue(e.getMessage(), e.getMessage().contains(
                    "(CcCaptureTest.java:"));
            assertTrue(e.getMessage(), e.getMessage().contains(
                    "CcCaptureTest.secondCaptureNamesWhereTheFirstWasMade"));
        }
    }
}
