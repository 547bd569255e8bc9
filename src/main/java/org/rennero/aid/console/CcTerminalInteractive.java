/*
 * Runs an interactive shell process and lets callers type into it. runTerm first lets the
 * superclass check the state and pick the OS type and working directory. It then looks up the
 * interactive command for that OS, starts the process and starts two reader threads that echo and
 * capture its output and error lines. Typing goes through sendTypeTextInternal, which needs the
 * RUNNING_TERM state, so every typing call must follow runTerm. The no-wait enter and enterText
 * variants are not supported here.
 */
package org.rennero.aid.console;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public class CcTerminalInteractive extends CcTerminalLauncher {

    /**
     * Built in runTerm; each reader runs on its own thread until the process closes the stream it
     * reads.
     */
    Runnable outRunnable;
    Runnable errRunnable;
    Thread outThread;
    Thread errThread;
    
    public CcTerminalInteractive(String id) {//w id String
        super(id);
    }
    /**
     * Only System.out or System.err passed here gets a capture object; any other stream is
     * ignored, so its lines are echoed but not captured.
     */
    public CcTerminalInteractive(String id, PrintStream stream1) {//w existing PrintStream, and id String for that stream
        super(id, stream1);
    }
    public CcTerminalInteractive(String id, PrintStream stream1, PrintStream stream2) {//w existing PrintStreams, and id String for those streams
        super(id, stream1, stream2);
    }

    @Override
    public void typeText(String... textString) {
        // A null argument is sent as an empty string instead of failing.
        if (textString == null) textString = new String[]{""};
        sendTypeTextInternal(selectFromOsList(textString));
    }
    @Override
    public void typeTextPath(String... textStringPath) {
        if (textStringPath == null) textStringPath = new String[]{""};
        // Picks the OS entry first and then rewrites separators, so "a/b" is sent as "a\b" when
        // osType is windows.
        sendTypeTextInternal(pathSeparatorForPlatform(selectFromOsList(textStringPath)));
    }
    
    @Override
    public void enter(int milliSecWaitFor) {
        // Sends a bare "\n" on every platform, then sleeps so the shell's reply can reach the
        // capture buffers before the caller reads them; an interrupt only ends the wait early.
        typeText(String.format(END_OF_LINE));
        try {
            Thread.sleep(milliSecWaitFor);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void enterText(int milliSecWaitFor, String... textString) {
        typeText(textString);
        enter(milliSecWaitFor);
    }

    @Override
    public void runTerm(String... workingDirectory) {
        // first tests and define params in super
        super.runTerm(workingDirectory);

        int termRunAsKindOrdinal = termRunAsKind.ordinal();
        // An OS that runTerm could not detect leaves osType null, which matches no map key, so
        // this check throws.
        if (!cmdStringArr.get(termRunAsKindOrdinal)
                                                              .containsKey(osType)) {
            throw new CcRuntimeException(String.format(
                            "No interactive terminal commands for: '%s'\n",
                            osType));
        }
        // Checked before the command loop because this OS type is registered with an empty
        // command.
        if (osType.equals(OsType.NO_VIRTUAL_TERMINAL.toString().toLowerCase())) {
            throw new CcRuntimeException (String.format(
                            "No virtual terminal support for interactive.\n"));
        }
        ArrayList<String> listArr = new ArrayList<String>();
        String[] osTypeCmdStrings = cmdStringArr
                                           .get(termRunAsKindOrdinal)
                                           .get(osType);
        for (String cmdStr : osTypeCmdStrings) {
            if (cmdStr == null || cmdStr.trim().isEmpty()) {
                throw new CcRuntimeException(String.format(
                                "Command string is empty or null, oops: %s\n",
                                osType));
            }
            listArr.add(cmdStr.trim());
        }
        pb = new ProcessBuilder(listArr);
        
        // Set by super.runTerm; when it is null the process starts in the JVM's current directory.
        if (workingDirectoryStr != null) {
            pb.directory(new File(workingDirectoryStr));
        }

            try {
                processRunning = pb.start();
            } catch (IOException ex) {    
                throw new CcRuntimeException(String.format(
                                "IOException outside LaunchAsTerm control: %s\n",
                                ex.getCause()));
            }
        String formatString = "";
        if (idStr != null) formatString = idStr + ": ";

        // With idStr "build" the result is "build: %s" followed by the line separator, so every
        // echoed line carries the id.
        formatString = String.format("%s%%s%s",
                                    formatString,
                                    LINE_SEPARATOR);
        outRunnable = outStartRunnable(processRunning, formatString);
        errRunnable = errStartRunnable(processRunning, formatString);
        outThread = new Thread(outRunnable);
        outThread.start();
        errThread = new Thread(errRunnable);
        errThread.start();
        // Set only after the readers start; until then needRunningTerminal rejects typing and the
        // capture reads.
        terminalState = TerminalStateEnum.RUNNING_TERM;
    }
    
    @Override
    void enter() {
            throw new java.lang.UnsupportedOperationException(
                    "Not supported as run-only use.");
    }
    
    @Override
    void enterText(String... textString) {
            throw new java.lang.UnsupportedOperationException(
                    "Not supported as run-only use.");
    }
    
}
