/*
 * Tests the terminal classes by running real shell commands and capturing what they print through
 * each terminal's outCc or errCc. runOnly wraps the usual order: start outCc, send the text with
 * enterText, stop, and return the captured lines. The cases cover typed and path text, argument
 * splitting, heavy output on a second stream, snapshots, an interactive shell in a temporary
 * folder, and the choice of launch commands by OS type, including one the test defines and a
 * temporarily changed os.name. The assertions expect a Linux host with a POSIX shell, seq and pwd.
 */
package org.rennero.aid.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The run-only and interactive terminals and the choice of their commands by OS type.
 */
public class CcTerminalTest {

    /**
     * Gives the interactive test a fresh folder, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the typed text through the terminal's enterText and returns what its outCc captured. */
    private static String[] runOnly(CcTerminalRunOnly term, String... text) {
        term.outCc.startCapture();
        term.enterText(text);
        term.outCc.stopCapture();
        return term.outCc.getAllLines();
    }

    @Test(timeout = 60000)
    public void runOnlyTerminalRunsTypedCommands() {
        CcTerminalRunOnly term = new CcTerminalRunOnly("r", System.out);
        term.runTerm();
        // Enter with nothing typed runs nothing, and falls before capture starts anyway.
        term.enter(); // nothing typed yet
        term.outCc.startCapture();
        // The quoted text reaches the shell as one script, giving the lines one and two.
        term.enterText("\"echo one; echo two\"");
        term.typeText("\"echo ");
        // typeTextPath adds to the typed text with backslashes turned into slashes, so enter runs
        // echo a/b/c.
        term.typeTextPath("a\\b/c\"");
        term.enter();
        term.outCc.stopCapture();
        assertArrayEquals(new String[] {"one", "two", "a/b/c"}, term.outCc.getAllLines());

        // Repeated spaces split nothing extra, and the quoted part stays one argument without its
        // quotes.
        assertArrayEquals(new String[] {"ls", "-l", "my dir"},
                CcTerminalRunOnly.argumentString("ls  -l \"my dir\""));

        // Much output on the stream that is not captured, or that is read second, stalls nothing.
        term.outCc.clearBuffer(CcCapture.ClearBufferKind.CLEAR_ALL);
        // The 30000 lines go to standard error, which this terminal does not capture; only done
        // arrives on outCc.
        assertArrayEquals(new String[] {"done"}, runOnly(term, "\"seq 30000 >&2; echo done\""));
        // Given both streams, the terminal fills errCc as well as outCc.
        CcTerminalRunOnly both = new CcTerminalRunOnly("b", System.out, System.err);
        both.runTerm();
        both.errCc.startCapture();
        assertArrayEquals(new String[] {"done"}, runOnly(both, "\"seq 30000 >&2; echo done\""));
        both.errCc.stopCapture();
        // Every one of the 30000 error lines is captured while standard output is read too.
        assertEquals(30000, both.errCc.getAllLines().length);
    }

    @Test
    public void runOnlyTerminalWithSystemErrAloneCapturesIt() {
        // Built with System.err alone, the terminal captures the shell's standard error through
        // errCc.
        CcTerminalRunOnly term = new CcTerminalRunOnly("e", System.err);
        term.runTerm();
        term.errCc.startCapture();
        term.enterText("\"echo oops 1>&2\"");
        term.errCc.stopCapture();
        assertArrayEquals(new String[] {"oops"}, term.errCc.getAllLines());
    }

    @Test
    public void terminalSnapshotsCanBeRead() {
        CcTerminalRunOnly term = new CcTerminalRunOnly("snap", System.out);
        term.runTerm();
        runOnly(term, "\"echo one; echo two\"");
        term.outCc.asOrdered("two").filterLinesWith();
        // The snapshot holds every line though a filter is set; the filter-set snapshot below
        // holds only two.
        CcTerminalCapture all = term.outCc.snapshotAll4Terminal();
        assertArrayEquals(new String[] {"one", "two"}, all.getAllLines());
        assertTrue(term.outCc.snapshotFilterSet4Terminal().asOrdered("tw*").matchStartsWith());

        CcCapture out = new CcCapture(System.out);
        try {
            out.startCapture();
            all.printAllLines();
            out.stopCapture();
            // The first printed line ends with the class name and the terminal's name between
            // colons.
            assertTrue(out.getLineN(0), out.getLineN(0).endsWith("CcTerminalCapture :snap:"));
        } finally {
            out.cleanupOnExit();
        }
    }

    @Test
    public void interactiveTerminalRunsTypedLines() throws Exception {
        File dir = tmp.newFolder();
        CcTerminalInteractive term = new CcTerminalInteractive("i", System.out);
        // The shell starts in the temporary folder, so pwd prints its path, compared in canonical
        // form.
        term.runTerm(dir.getPath());
        term.outCc.startCapture();
        term.enterText(50, "echo hello");
        term.enterText(50, "pwd");
        term.enterText(0, "exit");
        // exit ends the shell; joining both reader threads, up to ten seconds each, lets their
        // output arrive before capture stops.
        term.outThread.join(10000);
        term.errThread.join(10000);
        term.outCc.stopCapture();
        assertArrayEquals(new String[] {"hello", dir.getCanonicalPath()}, term.outCc.getAllLines());
    }

    @Test
    public void picksTerminalCommandsByOsType() {
        CcTerminalRunOnly direct = new CcTerminalRunOnly("d", System.out);
        // This type runs the typed text directly, with no shell between.
        direct.setOsType("NO_VIRTUAL_TERMINAL");
        direct.runTerm();
        // Without a shell the quoted text reaches echo as one argument, spaces kept.
        assertArrayEquals(new String[] {"a  b"}, runOnly(direct, "echo \"a  b\""));

        // The second array runs the text through sh -c, where it becomes $0, so x prints as [x].
        CcTerminalRunOnly.defineOsTypeTerminalCommands("mine",
                new String[] {"sh", "-i"}, new String[] {"sh", "-c", "echo \"[$0]\""});
        CcTerminalRunOnly own = new CcTerminalRunOnly("o", System.out);
        // MINE finds the commands defined as mine, so the type name is matched without regard to
        // case.
        own.setOsType("MINE");
        own.runTerm();
        // Only the mine=> entry applies; the linux=> entry is skipped.
        assertArrayEquals(new String[] {"[x]"}, runOnly(own, "linux=>y", "mine=>x"));

        String osName = System.getProperty("os.name");
        // SunOS does not resolve to an OS type, so running typed text throws.
        System.setProperty("os.name", "SunOS");
        try {
            CcTerminalRunOnly other = new CcTerminalRunOnly("s", System.out);
            other.runTerm();
            other.typeTextPath("a\\b");
            other.enter();
            fail("no commands are set for an OS type that was never resolved");
        } catch (CcRuntimeException expected) {
        } finally {
            // Restored so the terminals built next detect the host as before.
            System.setProperty("os.name", osName);
        }

        CcTerminalRunOnly detected = new CcTerminalRunOnly("l", System.out);
        detected.runTerm();
        // On a Linux host the type is detected as linux, and only the linux=> entry runs.
        assertEquals("linux", detected.getOsType());
        assertArrayEquals(new String[] {"L"},
                runOnly(detected, "windows=>\"echo W\"", "linux=>\"echo L\""));
    }
}
