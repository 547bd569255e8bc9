/*
 * Base for terminal launchers: it holds the state of one OS shell process and a static table of
 * startup commands for each OS. The constructor sets the kind from the concrete class, builds the
 * command table when it is still null and normalises the id. It creates capture objects only for
 * System.out or System.err passed in. Subclass runTerm methods resolve the OS type and working
 * directory here before starting the process. The two runnables then read the process streams line
 * by line into the captures and echo them. needRunningTerminal guards the typing path and the
 * capture reads.
 */
package org.rennero.aid.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * CcTerminalLauncher - wraps an operating system terminal process and allows
 * 'capture' of its standard output and error streams.
 *<br>    o  provides wrapper for operating system sessions via 'java.lang.Process' and
 *<br>         'java.lang.ProcessBuilder'. Captured lines are available via 'CcTerminalCapture'.
 */

abstract class CcTerminalLauncher {

    /**
     * Used only when echoing captured lines; text sent to the process ends with END_OF_LINE, which
     * is always "\n".
     */
    static final String LINE_SEPARATOR = System.getProperty("line.separator");
    protected final static String END_OF_LINE = String.format("\n");
    
    //  properties
    protected TerminalStateEnum terminalState;

    protected String osType = null;
    protected boolean osTypeExplicitlySet = false;
    protected CcTerminalKind termRunAsKind;

    //    indexed by CcTerminalKind ordinal, maps os type to terminal command
    protected static ArrayList<HashMap<String,String[]>> cmdStringArr;

    /**
     * Set by the subclass runTerm; processRunning is the process that sendTypeTextInternal writes
     * to.
     */
    ProcessBuilder pb;
    Process processRunning;
    InputStreamReader outInputStreamReader;
    String idStr;
    String workingDirectoryStr;
    /**
     * Stays null unless System.out was passed to the constructor; the output reader checks this
     * once when it starts.
     */
    public CcTerminalCapture outCc;
    public CcTerminalCapture errCc;
    
    // constructors
    
    CcTerminalLauncher(String id) {
        CcTerminalLauncherInternal(id, null, null);
    }
    
    // constructor with collection strategy
    CcTerminalLauncher(String id, PrintStream stream1) {
        CcTerminalLauncherInternal(id, stream1, null);
    }
    
    // constructor with collection strategy
    CcTerminalLauncher(String id, PrintStream stream1, PrintStream stream2) {
        CcTerminalLauncherInternal(id, stream1, stream2);
    }
    
    private void CcTerminalLauncherInternal(String id,
                                            PrintStream stream1,
                                            PrintStream stream2) {
        terminalState = TerminalStateEnum.NOT_RUNNING_TERM;
        
        // The kind selects which of the two command maps runTerm reads.
        if (this instanceof CcTerminalInteractive) {
            termRunAsKind = CcTerminalKind.INTERACTIVE;
        } else {
            termRunAsKind = CcTerminalKind.RUN_ONLY;
        }

        //
        if (cmdStringArr == null) {
            // The table is static, so only the first launcher constructed builds it and loads the
            // defaults; entries defined later apply to every launcher.
            cmdStringArr =  new ArrayList<HashMap<String,String[]>>();

            // One map per CcTerminalKind value, so a kind's ordinal indexes its map.
            int lengthTermKinds = CcTerminalKind.values().length;
            for (int i=0; i < lengthTermKinds; i++) {
                cmdStringArr.add(new HashMap<String,String[]>(5));
            }

            // defaults for most OS -> Interactive, RunOnly terminal startup, [String] array
            defineOsTypeTerminalCommands(
                OsType.WINDOWS,
                new String[]{"cmd", "/K"},  //cmd interactive
                new String[]{"cmd", "/C"});//cmd run only
            defineOsTypeTerminalCommands(
                OsType.LINUX,
                new String[]{"sh", "-i"},       //sh interactive
                new String[]{"sh", "-c"});      //sh run only
            
            defineOsTypeTerminalCommands(
                OsType.UNIX,
                new String[]{"sh", "-i"},  //sh interactive
                new String[]{"sh", "-c"});//sh run only
            defineOsTypeTerminalCommands(
                OsType.NO_VIRTUAL_TERMINAL,
                new String[]{""},
                new String[]{""});
        }
        // id processing.
        if (id != null) {
            // Blank ids become null, e.g. "  " gives no id and " build " gives "build", so
            // messages and the echo prefix omit an empty id.
            id = id.trim();
            if (id.isEmpty()) {
                id = null;
            }
        }
        idStr = id;
        PrintStream[] streams = {stream1, stream2};

        for (PrintStream si: streams) {
            // Streams are compared by identity; passing System.out twice still creates a single
            // outCc.
            if (si == System.out) {
                if (outCc == null) {
                    outCc = new CcTerminalCapture(this, true);
                }
            }
            if (si == System.err) {
                if (errCc == null) {
                    errCc = new CcTerminalCapture(this, false);
                }
            }
        }
    }
    
    /**
     * Keys are lowercased to match the lowercased osType. The table must already exist, so at
     * least one launcher has to be constructed before this is called. A repeated OS type replaces
     * the earlier commands.
     */
    public final static void defineOsTypeTerminalCommands(
                            OsType osType,
                            String[] interactiveTerminalCmd,
                            String[] runAndExitTerminalCmd) {
        cmdStringArr.get(CcTerminalKind.INTERACTIVE.ordinal())
                .put(osType.toString().toLowerCase(), interactiveTerminalCmd);
        cmdStringArr.get(CcTerminalKind.RUN_ONLY.ordinal())
                .put(osType.toString().toLowerCase(), runAndExitTerminalCmd);
    }
    public final static void defineOsTypeTerminalCommands(
                            String osTypeUserDefined,
                            String[] interactiveTerminalCmd,
                            String[] runAndExitTerminalCmd) {
        cmdStringArr.get(CcTerminalKind.INTERACTIVE.ordinal())
                .put(osTypeUserDefined.toLowerCase(), interactiveTerminalCmd);
        cmdStringArr.get(CcTerminalKind.RUN_ONLY.ordinal())
                .put(osTypeUserDefined.toLowerCase(), runAndExitTerminalCmd);
    }
    
    void runTerm(String... workingDirectory) {
        if (terminalState == TerminalStateEnum.RUNNING_TERM) {
            throw new CcRuntimeException("Terminal is already running.");
        }
        // default now by OS.
        if (!osTypeExplicitlySet) {
            // Only names that start with "windows" or "linux" are detected; any other OS leaves
            // osType null and the flag false, unless setOsType was called. Setting the flag here
            // also makes later setOsType calls throw.
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                osType = OsType.WINDOWS.toString().toLowerCase();
                osTypeExplicitlySet = true;
            } else if (osName.startsWith("linux")) {
                osType = OsType.LINUX.toString().toLowerCase();
                osTypeExplicitlySet = true;
            }
        }
        // set the working directory, if one is given.
        workingDirectoryStr = null;
        // The working directory is reset on every run, so a directory from an earlier run does not
        // carry over.
        if (workingDirectory != null && workingDirectory.length > 0) {
            workingDirectoryStr = selectFromOsList(workingDirectory);
        }
    }
    
    public final String selectFromOsList(String... stringArray) {
        String[] selectFromListArr = CcRoot
                                        .selectFromListInternal(
                                                                osType,
                                                                "OS",
                                                                stringArray);
        if (selectFromListArr == null) {
            return null;
        }
        // The selected entries are joined with no separator, e.g. {"a", "b"} gives "ab"; a null
        // selection returns null.
        String concateString      = "";
        for (String s: selectFromListArr) {
            concateString = concateString + s;
        }
        return concateString;
    }
    
    // the runnable outlives the entry method,
    // so its args must be final -OR- have been set by 'this' object.

    // start a thread to sysout
    
    protected final Runnable outStartRunnable(
            					final Process runningProcess,
            					final String formatStringForm) {

        return new Runnable(){
            InputStream outInputStream;
            @Override
            public void run() {                
                // Runs on the reader thread, so the stream is taken only when the thread starts.
                outInputStream = runningProcess.getInputStream();
                BufferedReader fromTerm =
                new BufferedReader(outInputStreamReader = new InputStreamReader(outInputStream));
                boolean toTermSnapShotToo = (outCc != null);
                try {
                    String rdLine;
                    // readLine returns null when the process closes its output, which ends the
                    // loop and the thread.
                    while ((rdLine = fromTerm.readLine()) != null) {
                        if (toTermSnapShotToo) {
                            // appendToBuffer drops the line unless that capture has been started,
                            // but the line is echoed either way.
                            outCc.appendToBuffer(rdLine);
                        }
                        System.out.printf(formatStringForm, rdLine);
                    }
                } catch (java.io.IOException ex) {
                    // Thrown on the reader thread, so it ends that thread and does not reach the
                    // caller of runTerm.
                    throw new CcRuntimeException(String.format(
                        "IOException outside LaunchAsTerm control: %s\n",
                        ex.getMessage()));
                }
            }
        };
    }

    // start a thread to syserr
    protected final Runnable errStartRunnable(final Process runningProcess,
                                              final String formatStringForm) {
        return new Runnable(){

            InputStream errInputStream;
            @Override
            public void run() {                
                errInputStream = runningProcess.getErrorStream();
                BufferedReader fromTerm =
                new BufferedReader(new InputStreamReader(errInputStream));
                // Checked once per thread, so errCc must exist before runTerm starts the readers.
                boolean toTermSnapShotToo = errCc != null;
                try {
                    String rdLine;
                    while ((rdLine = fromTerm.readLine()) != null) {
                        if (toTermSnapShotToo) {
                            errCc.appendToBuffer(rdLine);
                        }
                        System.err.printf(formatStringForm, rdLine);
                    }
                } catch (java.io.IOException ex) {
                    throw new CcRuntimeException(String.format(
                        "IOException outside LaunchAsTerm control: %s\n",
                        ex.getMessage()));
                }
            }
        };
    }
    // ensure process is running ...
    void needRunningTerminal() {

        if (terminalState == TerminalStateEnum.RUNNING_TERM) {
            return;
        }
        // With id "build" the message is "Terminal is not running: build."; without an id it is
        // "Terminal is not running.".
        String msgString = "Terminal is not running";
        if (idStr != null) {
            msgString += ": " + idStr;
        }
        msgString += ".";
        throw new CcRuntimeException(msgString);
    }

    /**
     * CcTerminalInteractive implements the first four; the two variants without a wait throw
     * there.
     */
    abstract void typeText(String... textString);
    abstract void typeTextPath(String... textStringPath);
    abstract void enter(int milliSecWaitFor);
    abstract void enterText(int milliSecWaitFor,
                            String... textString);
    abstract void enter();
    abstract void enterText(String... textString);
    
    String pathSeparatorForPlatform(String textStringPath) {
        if ("windows".equals(osType)) {
            // In the replacement string "\\\\" stands for one backslash, so "a/b" becomes "a\b".
            // The else branch matches one backslash and turns "a\b" into "a/b"; a null osType also
            // takes this branch.
            return textStringPath.replaceAll("/", "\\\\");
        } else {
            return textStringPath.replaceAll("\\\\", "/");
        }
    }


    // writes the text to the terminal's input and flushes it
    protected final void sendTypeTextInternal(String textString) {
        // Throws before the process is touched if runTerm has not finished.
        needRunningTerminal();
        OutputStream outputStream = processRunning.getOutputStream();
        // Encoded with the platform default charset.
        byte[] byteArr = textString.getBytes();
        try {
            outputStream.write(byteArr);
            // Flushing makes the process receive the text now instead of only when the buffer
            // fills.
            outputStream.flush();
        } catch (IOException ex) {
            throw new CcRuntimeException(String.format(
                            "Failed to send to terminal: %s\n",
                            ex.getMessage()));
        }
    }
    
    public final String getOsType() {
        // Before runTerm this throws unless setOsType was used; after a run on an undetected OS it
        // returns null.
        if (!osTypeExplicitlySet) {
            needRunningTerminal();
        }
        return osType;
    }
    
    public final void setOsType(String osType) {
        // Only one explicit setting is allowed, and runTerm's own detection also counts as one.
        if (osTypeExplicitlySet) {
            throw new CcRuntimeException(
                    "'setOsType' has already been used by the user or due to 'runTerm'.");
        }
        if (terminalState == TerminalStateEnum.RUNNING_TERM) {
            throw new CcRuntimeException(
                    "'setOsType' needs to be before 'runTerm'.");
        }
        // Lowercased so that it matches the keys of the command table.
        this.osType = osType.toLowerCase();
        osTypeExplicitlySet = true;
    }
}
