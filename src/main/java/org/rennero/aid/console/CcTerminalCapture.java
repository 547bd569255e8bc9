package org.rennero.aid.console;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Capture of one stream of a launched terminal; most CcRoot operations are wrapped so they throw
 * unless the owning launcher is running.
 */
public final class CcTerminalCapture extends CcRoot {
    /**
     * Lines read from the process are collected here and handed to the parent by
     * getStopCaptureDataAbs; only lines arriving while captureState is STARTED are kept.
     */
    private ArrayList<String> ccTermCaptureBuffer =
            new ArrayList<String>(10);      // lines initial

    private CcTerminalLauncher termLauncher;
    
    /**
     * Not assigned in this class.
     */
    int exitValue;
    
    // wrap the parent methods with checks, whether running.
    
    private CcTerminalCapture(PrintStream consolePrintStream) {
        super(consolePrintStream);
    }
    
    /**
     * The launcher passes true when wrapping System.out and false for System.err.
     */
    CcTerminalCapture(	CcTerminalLauncher termLauncher,
    					boolean systemOutOrErr) {
        super(systemOutOrErr);
        this.termLauncher = termLauncher;
    }

    /**
     * Copy constructor for snapshots: the copy keeps its original's termLauncher, so its reads
     * work while that terminal runs.
     */
    CcTerminalCapture(CcTerminalCapture original,
                            boolean extractFilterSetBool) {
        // Settings are copied field by field; selfAsOrderArr and originalConsoleStream are shared
        // with the original, not duplicated.
        captureState                = original.captureState;
        isSuppressAssertionError    = original.isSuppressAssertionError;
        originalConsoleStream       = original.originalConsoleStream;
        reportNoMatchOnly           = original.reportNoMatchOnly;
        filterSetOn                 = original.filterSetOn;

        ArrayList<StringCc> strCcTmpArr
                                    = new ArrayList<StringCc>();
        // With extractFilterSetBool true only lines marked filterInclude are kept; with false
        // every captured line is copied in order.
        for (StringCc strCc : original.capturedLinesStringArr) {
            if (!extractFilterSetBool) {
                strCcTmpArr.add(strCc);
            } else if (strCc.filterInclude) {
                strCcTmpArr.add(strCc);
            }
        }
        capturedLinesStringArr      = strCcTmpArr.toArray
                                                (new StringCc[strCcTmpArr.size()]);
        systemXxxOrdinal            = original.systemXxxOrdinal;
        selfCaseSetting             = original.selfCaseSetting;
        selfFilterSetting           = original.selfFilterSetting;
        selfOrderSetting            = original.selfOrderSetting;
        selfAsOrderArr              = original.selfAsOrderArr;
        termLauncher                = original.termLauncher;
    }
    //
    // if not running, complain ...
    void needRunningTerminal() {
        // Throws CcRuntimeException when the launcher state is not RUNNING_TERM.
        termLauncher.needRunningTerminal();
    }
    /**
     * Called from the reader threads, so lines arriving before startCapture or after stopCapture
     * are dropped; it locks this object, as stopCapture does while it reads the buffer.
     */
    synchronized void appendToBuffer(String appendString) {
        if (captureState == StateMach.STARTED) {
            ccTermCaptureBuffer.add(appendString);
        }
    }

    @Override
    public final CcSnapshot snapshotAll() {
        // no check here.
        return super.snapshotAll();
    }
    @Override
    public final CcSnapshot snapshotFilterSet() {
        // no check here.
        return super.snapshotFilterSet();
    }
    /**
     * The copy shares the launcher, so its reads need that terminal running.
     */
    @Override
    public final CcTerminalCapture snapshotAll4Terminal() {
        // no check here.
        return new CcTerminalCapture(this, false);
    }
    @Override
    public final CcTerminalCapture snapshotFilterSet4Terminal() {
        // no check here.
        return new CcTerminalCapture(this, true);
    }

    @Override
    public final AssertionError getLastAssertionError() {
        // no check here.
        return super.getLastAssertionError();
    }
    @Override
    public final String getLastErrorMessage() {
        // no check here.
        return super.getLastErrorMessage();
    }
    
    /**
     * Starting capture needs a live terminal; otherwise output would never arrive.
     */
    @Override
    public final void startCapture() {
        needRunningTerminal();
        super.startCapture();
    }
    @Override
    public final void startCapture(String... ignoreIfContains) {
        needRunningTerminal();
        super.startCapture(ignoreIfContains);
    }
    
    @Override
    final void cleanupOnExit() {
        super.cleanupOnExit();
    }
    
    /**
     * The parent stop runs first, so capture ends even if the terminal has already stopped; the
     * check then still throws.
     */
    @Override
    public final synchronized void stopCapture() {
        super.stopCapture();
        needRunningTerminal();
    }
    @Override
    public final void printAllLines() {
        needRunningTerminal();
        super.printAllLines();
    }
    @Override
    public final void printFilterSetLines() {
        needRunningTerminal();
        super.printFilterSetLines();
    }
    @Override
    public final void printAllLines(boolean withLineNumbers) {
        needRunningTerminal();
        super.printAllLines(withLineNumbers);
    }
    @Override
    public final void printFilterSetLines(boolean withLineNumbers) {
        needRunningTerminal();
        super.printFilterSetLines(withLineNumbers);
    }
    @Override
    public final String[] getAllLines() {
        needRunningTerminal();
        return super.getAllLines();
    }
    @Override
    public final String[] getFilterSetLines() {
        needRunningTerminal();
        return super.getFilterSetLines();
    }
    @Override
    public final boolean matchStartsWith() {
        needRunningTerminal();
        return super.matchStartsWith();
    }
    @Override
    public final boolean matchExact() {
        needRunningTerminal();
        return super.matchExact();
    }
    @Override
    public final boolean matchEndsWith() {
        needRunningTerminal();
        return super.matchEndsWith();
    }
    @Override
    public final boolean checkLineNContains(int lineN) {
        needRunningTerminal();
        return super.checkLineNContains(lineN);
    }
    @Override
    public final boolean checkLineNContains(int lineN, int startPosition) {
        needRunningTerminal();
        return super.checkLineNContains(lineN, startPosition);
    }
    @Override
    public final boolean checkLineNContains(int lineN, int startPosition, int endPosition) {
        needRunningTerminal();
        return super.checkLineNContains(lineN, startPosition, endPosition);
    }
    @Override
    public final String extractFromLineN(int lineN, String leadingString, String laggingString) {
        needRunningTerminal();
        return super.extractFromLineN(lineN, leadingString, laggingString);
    }
    @Override
    public final String getLineN(int lineN) {
        needRunningTerminal();
        return super.getLineN(lineN);
    }
    
    @Override
    public final void filterSetClearAll() {
        needRunningTerminal();
        super.filterSetClearAll();
    }
    @Override
    public final void filterSetOffTemp() {
        needRunningTerminal();
        super.filterSetOffTemp();
    }
    @Override
    public final boolean isFilterSetOn() {
        needRunningTerminal();
        return super.isFilterSetOn();
    }
    @Override
    public final void filterSetOn() {
        needRunningTerminal();
        super.filterSetOn();
    }
    @Override
    public final void filterLinesWith() {
        needRunningTerminal();
        super.filterLinesWith();
    }
    @Override
    public final void filterLinesNotWith() {
        needRunningTerminal();
        super.filterLinesNotWith();
    }
    @Override
    public final int[] getLineNumsOfFilterSet() {
        needRunningTerminal();
        return super.getLineNumsOfFilterSet();
    }
    @Override
    public final int[] findLineNumsNotWith() {
        needRunningTerminal();
        return super.findLineNumsNotWith();
    }
    @Override
    public final int[] findLineNumsWith() {
        needRunningTerminal();
        return super.findLineNumsWith();
    }
    @Override
    public final void setReportSuppressAssertionError(boolean suppressBool) {
        // no check here. might be on/off and reset at end.
        super.setReportSuppressAssertionError(suppressBool);
    }
    @Override
    public final void setReportFailsOnly(boolean failOnlyBool) {
        // no check here. might be on/off and reset at end.
        super.setReportFailsOnly(failOnlyBool);
    }
    
    /**
     * Clearing is restricted to a running terminal like the other buffer operations.
     */
    @Override
    public final void clearBuffer(CcCapture.ClearBufferKind... clearKind) {
        needRunningTerminal();
        super.clearBuffer(clearKind);
    }
    /**
     * The casts hold because the parent returns this object for chaining.
     */
    @Override
    public final CcTerminalCapture asOrdered(String... asStrings) {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asOrdered(asStrings);
    }
    @Override
    public final CcTerminalCapture asOrderAny(String... asStrings) {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asOrderAny(asStrings);
    }
    @Override
    public final CcTerminalCapture asCaseSensitive() {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asCaseSensitive();
    }
    @Override
    public final CcTerminalCapture asCaseIgnore() {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asCaseIgnore();
    }
    @Override
    public final CcTerminalCapture asFiltersApplies() {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asFiltersApplies();
    }
    @Override
    public final CcTerminalCapture asFiltersIgnore() {
        // no check here. might be on/off and reset use in a series
        return (CcTerminalCapture) super.asFiltersIgnore();
    }
    
    
    /**
     * Hands the parent the live buffer, not a copy, so later lines from the reader thread land in
     * the same list.
     */
    @Override
    ArrayList<String> getStopCaptureDataAbs() {
        needRunningTerminal();
        return ccTermCaptureBuffer;
    }
    
    /**
     * Empty id gives ""; id "abc" gives " :abc:".
     */
    @Override
    String getStringIdAbs() {
        if (termLauncher.idStr == null) {
            return "";
        } else {
            return " :" + termLauncher.idStr + ":";
        }
    }
}
