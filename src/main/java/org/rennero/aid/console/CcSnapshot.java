package org.rennero.aid.console;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Frozen copy of a capture's lines and settings; capture-control methods are package-private so
 * users cannot restart it.
 */
public final class CcSnapshot extends CcRoot {

    private CcSnapshot(final PrintStream consolePrintStream) {
        super(consolePrintStream);
    }
    
    /**
     * Used only by the copying constructor, which fills every field itself.
     */
    private CcSnapshot() {
    }

    /**
     * Converts a CcRoot object to a CcSnapshot object. When extractFilterSetBool is true, only lines included by the filter set are copied.
     * 
     * @param original
     * @param extractFilterSetBool
     */
    CcSnapshot( final CcRoot original, final boolean extractFilterSetBool ) {
        // The no-argument super call does not bind a stream; the stream reference is copied below.
        this();

        captureState = original.captureState;
        isSuppressAssertionError = original.isSuppressAssertionError;
        originalConsoleStream = original.originalConsoleStream;
        reportNoMatchOnly = original.reportNoMatchOnly;
        filterSetOn = original.filterSetOn;

        final ArrayList<StringCc> strCcTmpArr = new ArrayList<>( );

        // With extractFilterSetBool false every line is copied; with true only lines whose
        // filterInclude is set are kept.
        for (StringCc strCc : original.capturedLinesStringArr) {
            if ( extractFilterSetBool == false || strCc.filterInclude ) {
                // The StringCc objects are shared with the original, not copied, so later changes
                // to them show in both.
                strCcTmpArr.add( strCc );
            }
        }
        capturedLinesStringArr = strCcTmpArr.toArray( new StringCc[strCcTmpArr.size()] );

        systemXxxOrdinal = original.systemXxxOrdinal;

        selfCaseSetting = original.selfCaseSetting;
        selfFilterSetting = original.selfFilterSetting;
        selfOrderSetting = original.selfOrderSetting;
        // The order array reference is shared with the original.
        selfAsOrderArr = original.selfAsOrderArr;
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
    
    /**
     * Gets a specific assert error throws
     * 
     * @return AssertionError
     */
    @Override
    public final AssertionError getLastAssertionError() {
        return super.getLastAssertionError();
    }

    /**
     * Unlike property 'isSuppressAssertionError', this method, if assertion error was captured either under fails only reporting or normal reporting regardless, will return the error message.
     */
    @Override
    public final String getLastErrorMessage() {
        return super.getLastErrorMessage();
    }

    /**
     * Initializes and starts the capturing process.
     */
    @Override
    final void startCapture() {
        super.startCapture();
    }
    

    /**
     * Initializes and start the capturing process. Captured data will exclude lines that contain any string specified. 
     * 
     * @param ignoreIfContains
     */
    @Override
    final void startCapture( final String... ignoreIfContains ) {
        super.startCapture( ignoreIfContains );
    }
    
    /**
     * Release all contents and objects. Cannot be called until right before exiting the main function.
     */
    @Override
    final void cleanupOnExit()  {
        super.cleanupOnExit();
    }

    /**
     * Stop capturing, but don't release contents and objects. This method is for users who wish to perform further operations on captured data. Regardless of successful or failed, user must
     * call this method to end a capture process. Will not invoke cleanup to release/reset all objects and resources.
     * <p>
     * NOTE : If not called, streams and variables will not be reset.
     */
    @Override
    final void stopCapture() {
        super.stopCapture();
    }
    
    
    // ***************************************************
    // ************ STRING BUFFER METHODS ****************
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
    public final void printAllLines( boolean withLineNumbers ) {
        super.printAllLines( withLineNumbers );
    }

    /**
     * Prints out only filtered lines console printStream since when startCapture() was called.
     * 
     * @param withLineNumbers
     */
    public final void printFilterSetLines( boolean withLineNumbers ) {
        super.printFilterSetLines( withLineNumbers );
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
    public final boolean checkLineNContains( int lineN ) {
        return super.checkLineNContains( lineN );
    }

    /**
     * When captured data's specific index in a line does not contain a string, assertion errors will be thrown. .Begin search index in a line from "zero".
     * 
     * @param lineN
     * @param startPosition
     */
    public final boolean checkLineNContains( int lineN, int startPosition ) {
        return super.checkLineNContains( lineN, startPosition );
    }

    /**
     * A line's specific range of index does not contain a string, assertion errors will be thrown. .Begin search index in a line from "zero".
     * 
     * @param lineN
     * @param startPosition
     * @param endPosition
     */
    public final boolean checkLineNContains( int lineN, int startPosition, int endPosition ) {
        return super.checkLineNContains( lineN, startPosition, endPosition );
    }
    
    /**
     * Extracts from a specific line's string, including start and end, and returns the string.
     * 
     * @param lineN
     * @return String
     */
    public final String extractFromLineN( int lineN, String leadingString, String laggingString ) {
        return super.extractFromLineN( lineN, leadingString, laggingString );
    }

    /**
     * Returns a specific line from console printStream buffer.
     * 
     * @param lineN
     * @return String
     */
    public final String getLineN( int lineN ) {
        return super.getLineN( lineN );
    }
    
    
    // ***************************************************
    // ********************* FILTER *********************
    // ***************************************************
    
    /**
     * Remove all previously set filters and turns off temporarily the use of filter.
     */
    public final void filterSetClearAll()   {
         super.filterSetClearAll();
    }

   /**
    * Turns off temporarily the filter.
    */
    public final void filterSetOffTemp()   {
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
    public final void filterSetOn()   {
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
    public final void setReportSuppressAssertionError( final boolean suppressBool ) {
        super.setReportSuppressAssertionError( suppressBool );
    }

    /**
     * When set to true, forces assertion error to report if found. If assertion test items match, no message shall be made.
     * <p>
     * Note : Can be used in conjunction with Reporting.reportSuppressAssertionError().
     * 
     * @param failOnlyBool
     */
    public final void setReportFailsOnly( final boolean failOnlyBool ) {
        super.setReportFailsOnly( failOnlyBool );
    }
    
    
    // ***************************************************
    // ****************** MISCELLANEOUS ******************
    // ***************************************************

    /**
     * Clears string buffer and filterSet buffer. Depending on parameter, clears all or removes lines that either contain or met with startWhen().
     */
    final void clearBuffer( final CcCapture.ClearBufferKind... clearKind) {
        super.clearBuffer( clearKind );
    }
    
    public final  CcSnapshot asOrdered( final String... asStrings ) {
        // The cast holds only while the base returns this same object.
        return (CcSnapshot) super.asOrdered( asStrings );
    }
    public final  CcSnapshot asOrderAny( final String... asStrings) {
        return (CcSnapshot) super.asOrderAny( asStrings );
    }
    

    public final CcSnapshot asCaseSensitive() {
        return (CcSnapshot) super.asCaseSensitive();
    }

    public final CcSnapshot asCaseIgnore() {
        return (CcSnapshot) super.asCaseIgnore();
    }

    public final CcSnapshot asFiltersApplies() {
        return (CcSnapshot) super.asFiltersApplies();
    }

    public final CcSnapshot asFiltersIgnore() {
        return (CcSnapshot) super.asFiltersIgnore();
    }

    /**
     * Supplies the lines read from the print stream, the same source CcCapture uses.
     */
    @Override
    final ArrayList<String> getStopCaptureDataAbs()  {
        return super.getStopCaptureDataFromPrintStream();
    }
    
    /**
     * No identifying id for snapshots, so an empty string is returned.
     */
    @Override
    final String getStringIdAbs() {
        return "";
    }
}
