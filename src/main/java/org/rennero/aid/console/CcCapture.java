package org.rennero.aid.console;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Public face of CcRoot: each method delegates to the base and the fluent "as" methods narrow the
 * return type to CcCapture.
 */
public final class CcCapture extends CcRoot {

    /**
     * The no-argument form is private so callers must supply the stream to capture.
     */
    private CcCapture() {
        super();
    }

    /**
     * The stream given is the one whose output is captured.
     */
    public CcCapture(final PrintStream consolePrintStream) {
        super(consolePrintStream);
    }

    /**
     * Unlike property 'isSuppressAssertionError', this method, if assertion error was captured either under fails only reporting or normal reporting regardless, will return the assertion error.
     * 
     * @return AssertionError or null if there was no assertion error
     */
    @Override
    public AssertionError getLastAssertionError() {
        return super.getLastAssertionError();
    }

    /**
     * Unlike property 'isSuppressAssertionError', this method, if assertion error was captured either under fails only reporting or normal reporting regardless, will return the error message.
     */
    @Override
    public String getLastErrorMessage() {
        return super.getLastErrorMessage();
    }

    /**
     * Initializes and starts the capturing process.
     */
    public final void startCapture() {
        super.startCapture();
    }

    /**
     * Initializes and start the capturing process. Captured data will exclude lines that contain any string specified.
     * 
     * @param ignoreIfContains
     */
    public final void startCapture(final String... ignoreIfContains) {
        super.startCapture(ignoreIfContains);
    }

    /**
     * Starts and store subsequent capture lines starting with, and inclusive, the monitor string. Captured lines end when either 1) stopWhen() method is encountered prior to assertion checking, or 2) when assertion checking completes. You can start a new monitoring session involving with a different string after either stopWhen() or assertion end.
     * <p>
     * An alternative way is to monitor existing captures is to use snapshot().
     * NOTE : If used concurrently with stopCapture(), monitoring will be turned off. 
     * 
     * @param monitor
     */
    public final void startWhen(final String monitor) {
        super.startWhen(monitor);
    }

    /**
     * Turns off, if on, the current string monitoring. Current lines containing the monitor string will no longer be captured. Any captured lines prior to this command is retained until assertion end.
     * <p>
     * NOTE : Can be only invoked after a startWhen().
     * 
     * @param monitor
     */
    public final void stopWhen(final String monitor) {
        super.stopWhen(monitor);
    }

    /**
     * Release all contents and objects. Cannot be called until right before exiting the main function.
     */
    public final void cleanupOnExit() {
        super.cleanupOnExit();
    }

    /**
     * Stop capturing, but don't release contents and objects. This method is for users who wish to perform further operations on captured data. Regardless of successful or failed, user must call this method to end a capture process.
     * <p>
     * NOTE : If not called, streams and variables will not be reset.
     */
    public final void stopCapture() {
        super.stopCapture();
    }

    /**
     * <pre>
     * Captures current console data into a snapshot, with calls to printAllLines(), printFilterSetLines(), getAllLines(), getFilterSetLines(); and more
     * </pre>
     * 
     * @return CcSnapshot
     */
    public final CcSnapshot snapshotAll() {
        return super.snapshotAll();
    }

    /**
     * <pre>
     * Captures current console data into a snapshot, with calls to printAllLines(), printFilterSetLines(), getAllLines(), getFilterSetLines(); and more
     * </pre>
     * 
     * @return CcSnapshot
     */
    public final CcSnapshot snapshotFilterSet() {
        return super.snapshotFilterSet();
    }

    // ***************************************************
    // *************** STRING BUFFER METHODS *************
    // ***************************************************

    /**
     * Prints out all lines console printStream since when startCapture() was called.
     */
    public final void printAllLines() {
        super.printAllLines();
    }

    /**
     * Prints out only filtered lines console printStream since when startCapture() was called.
     */
    public final void printFilterSetLines() {
        super.printFilterSetLines();
    }

    /**
     * Prints out all lines console printStream since when startCapture() was called.
     * 
     * @param withLineNumbers
     */
    public final void printAllLines(final boolean withLineNumbers) {
        super.printAllLines(withLineNumbers);
    }

    /**
     * Prints out only filtered lines console printStream since when startCapture() was called.
     * 
     * @param withLineNumbers
     */
    public final void printFilterSetLines(final boolean withLineNumbers) {
        super.printFilterSetLines(withLineNumbers);
    }

    /**
     * Returns all data from console printStream in string array since when startCapture() was called.
     * 
     * @return String[]
     */
    public final String[] getAllLines() {
        return super.getAllLines();
    }

    /**
     * Returns all data from console printStream in string array since when startCapture() was called.
     * 
     * @return String[]
     */
    public final String[] getFilterSetLines() {
        return super.getFilterSetLines();
    }

    // ***************************************************
    // ******************* MATCH ASSERTIONS **************
    // ***************************************************

    /**
     * When captured data's lines start exactly with specified, if not, assertion errors will be thrown. Note : setReportNoMatchOnly() has the same effect as isSuppressAssertionError( true ).
     * 
     * @return true or false
     */
    public final boolean matchStartsWith() {
        return super.matchStartsWith();
    }

    /**
     * When captured data's lines match exactly with specified items, if not, assertion errors will be thrown. Note : setReportNoMatchOnly() has the same effect as isSuppressAssertionError( true ).
     * 
     * @return true or false
     */
    public final boolean matchExact() {
        return super.matchExact();
    }

    /**
     * When captured data's lines end exactly with specified, if not, assertion errors will be thrown. Note : setReportNoMatchOnly() has the same effect as isSuppressAssertionError( true ).
     * 
     * @return true or false
     */
    public final boolean matchEndsWith() {
        return super.matchEndsWith();
    }

    /**
     * When captured data's line does not contain a string, assertion errors will be thrown. Begin search index in a line from "zero".
     * 
     * @param lineN
     */
    public final boolean checkLineNContains(final int lineN) {
        return super.checkLineNContains(lineN);
    }

    /**
     * When captured data's specific index in a line does not contain a string, assertion errors will be thrown. .Begin search index in a line from "zero".
     * 
     * @param lineN
     * @param startPosition
     */
    public final boolean checkLineNContains(final int lineN, final int startPosition) {
        return super.checkLineNContains(lineN, startPosition);
    }

    /**
     * A line's specific range of index does not contain a string, assertion errors will be thrown. .Begin search index in a line from "zero".
     * 
     * @param lineN
     * @param startPosition
     * @param endPosition
     */
    public final boolean checkLineNContains(final int lineN, final int startPosition, final int endPosition) {
        return super.checkLineNContains(lineN, startPosition, endPosition);
    }

    /**
     * Extracts from a specific line's string, including start and end, and returns the string.
     * 
     * @param lineN
     * @return String
     */
    public final String extractFromLineN(final int lineN, final String leadingString, final String laggingString) {
        return super.extractFromLineN(lineN, leadingString, laggingString);
    }

    /**
     * Returns a specific line from console printStream buffer.
     * 
     * @param lineN
     * @return String
     */
    public final String getLineN(final int lineN) {
        return super.getLineN(lineN);
    }

    // ***************************************************
    // ********************* FILTER *********************
    // ***************************************************

    /**
     * Remove all previously set filters and turns off temporarily the use of filter.
     */
    public final void filterSetClearAll() {
        super.filterSetClearAll();
    }

    /**
     * Turns off temporarily the filter.
     */
    public final void filterSetOffTemp() {
        super.filterSetOffTemp();
    }

    /**
     * Returns boolean value regarding current state of the filter. Filter on /off doesn't affect the current filter string buffer.
     */
    public final boolean isFilterSetOn() {
        return super.isFilterSetOn();
    }

    /**
     * Turns on filter. Filter on /off doesn't affect the current filter string buffer.
     */
    public final void filterSetOn() {
        super.filterSetOn();
    }

    /**
     * Filters captured data's lines with specifics.
     */
    public final void filterLinesWith() {
        super.filterLinesWith();
    }

    /**
     * Filters out captured data's lines including specifics while remove ones that don't.
     */
    public final void filterLinesNotWith() {
        super.filterLinesNotWith();
    }

    // ***************************************************
    // ********************* SEARCH ***********************
    // ***************************************************

    /**
     * Searches for line numbers from captured data where filters apply
     * 
     * @return int[]
     */
    public final int[] getLineNumsOfFilterSet() {
        return super.getLineNumsOfFilterSet();
    }

    /**
     * Searches for line numbers from captured data, with filters applied, that captured lines do not contain specified items.
     * 
     * @return int[]
     */
    public final int[] findLineNumsNotWith() {
        return super.findLineNumsNotWith();
    }

    /**
     * Searches for line numbers from captured data, with filters applied, that captured lines do contain specified items.
     */
    public final int[] findLineNumsWith() {
        return super.findLineNumsWith();
    }

    // ***************************************************
    // ******************* ASSERTION REPORTS **************
    // ***************************************************

    /**
     * When set to true, will prevent assertion errors from propagate. Instead, assertion error will be reported in println to sys err.
     * <p>
     * Note : This will set suppressAssertionErrors() as well.
     * 
     * @param suppressBool
     */
    public final void setReportSuppressAssertionError( final boolean suppressBool) {
        super.setReportSuppressAssertionError( suppressBool );
    }

    /**
     * When set to true, forces assertion error to report if found. If assertion test items match, no message shall be made.
     * <p>
     * Note : Can be used in conjunction with Reporting.reportSuppressAssertionError().
     * 
     * @param failOnlyBool
     */
    public final void setReportFailsOnly( final boolean failOnlyBool) {
        super.setReportFailsOnly( failOnlyBool );
    }

    // ***************************************************
    // ****************** MISCELLANEOUS ******************
    // ***************************************************

    /**
     * Clears string buffer and filterSet buffer. Depending on parameter, clears all or removes lines that either contain or met with startWhen().
     */
    public final void clearBuffer( final ClearBufferKind... clearKind) {
        super.clearBuffer( clearKind );
    }

    public final CcCapture asOrdered( final String... asStrings) {
        // The cast holds only while the base returns this same object; if it ever returned a new
        // instance of another subtype it would fail at run time.
        return (CcCapture) super.asOrdered( asStrings );
    }
    public final CcCapture asOrderAny( final String... asStrings) {
        // Same cast rule as asOrdered.
        return (CcCapture) super.asOrderAny( asStrings );
    }

    public final CcCapture asCaseSensitive() {
        // Returns this object narrowed to CcCapture so settings can be chained.
        return (CcCapture) super.asCaseSensitive();
    }

    public final CcCapture asCaseIgnore() {
        // Chains with the other as-methods; case folding goes through CaseSetting.
        return (CcCapture) super.asCaseIgnore();
    }

    public final CcCapture asFiltersApplies() {
        // Chainable; the cast depends on the base returning this object.
        return (CcCapture) super.asFiltersApplies();
    }

    public final CcCapture asFiltersIgnore() {
        // Chainable; the cast depends on the base returning this object.
        return (CcCapture) super.asFiltersIgnore();
    }

    /**
     * Supplies the base with the lines read from the redirected print stream when capture stops.
     */
    @Override
    ArrayList<String> getStopCaptureDataAbs() {
        return super.getStopCaptureDataFromPrintStream();
    }

    /**
     * This class has no identifying id, so an empty string is returned.
     */
    @Override
    String getStringIdAbs() {
        return "";
    }

    /**
     * The annotation silences the compiler warning about this nested name.
     */
    @SuppressWarnings( value = "hiding" )
    public enum ClearBufferKind {
        /**
         * Selects what clearBuffer keeps; CLEAR_ALL drops everything, the others keep lines tied
         * to ignore-if-contains, startWhen or stopWhen.
         */
        CLEAR_ALL, RETAIN_IGNORE_IF_CONTAINS, RETAIN_START_WHEN, RETAIN_STOP_WHEN;
    }

}
