import org.rennero.aid.console.CcCapture;
import org.rennero.aid.console.CcTerminalRunOnly;

/**
 * The library's one short example: captures System.out, checks what was printed, then runs a shell
 * command and prints what its capture holds. Run after the build with
 * java -cp target/classes example/Example.java
 */
public class Example {

    public static void main(String[] args) {
        CcCapture cc = new CcCapture(System.out);
        try {
            cc.startCapture();
            System.out.println("Hello console");
            System.out.println("status: ok id=42");
            System.out.println("done");
            cc.stopCapture();

            // Each pattern must match its whole line, in order; "Hello*" matches "Hello console"
            // through the trailing wildcard.
            cc.asOrdered("Hello*", "status: *", "done").matchExact();
            cc.asOrdered("ok", "id=").checkLineNContains(1);
            cc.printAllLines(true);
        } finally {
            // A second capture of System.out is refused while this one holds it, so it must be
            // released before the terminal's outCc captures.
            cc.cleanupOnExit();
        }

        CcTerminalRunOnly term = new CcTerminalRunOnly("example", System.out);
        term.runTerm();
        term.outCc.startCapture();
        term.enterText("\"echo one; echo two\"");
        term.outCc.stopCapture();
        for (String line : term.outCc.getAllLines()) {
            System.out.println("terminal said: " + line);
        }
    }
}
