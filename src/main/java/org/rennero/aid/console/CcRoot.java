package org.rennero.aid.console;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Super class - root, for the various CcXxxx classes.
 */
abstract class CcRoot {

  //> Selector -> selector-class
  String selectorType;

  //> Local filtering
  boolean filterSetOn = false;

  //> Only allow one capture per 'console' stream (System.out & System.err)
  private static CcRoot[] consoleCapture2StreamsVar = new CcRoot[2];
  //> 0 for System.out, 1 for System.err, -1 for neither (or after cleanup)
  int systemXxxOrdinal = -1;
  //> Console ordinal as last set from the console stream, kept after cleanup
  int wasSystemXxxOrdinal = -1;
  //> Console stream given at construction
  PrintStream originalConsoleStream;
  //> Setting CC to error behaviour
  boolean isSuppressAssertionError = false;
  //> Setting to see what and where conditions do not match.
  boolean reportNoMatchOnly = false;
  //> List of substrings item, that when present in a line of data, it excluded from the post captured
  //> data. During startCapture(...params...)
  private ArrayList<String> streamIgnoreIfContainsList = new ArrayList<>();
  //> Capture blank lines (per startCapture)
  private boolean ignoreBlankLines;
  //> Show-All & show-filterOnly start/end
  private static final String ASKTRISK_DOWN = "*** VVV  %s print   VVV ***  %s%s\n";
  private static final String ASKTRISK_UP = "*** AAA  %s print   AAA ***\n";

  private CcStreamController ccPrintStream;

  //> Only used in derived class if conditional start/stop is requested
  private CcMonitor startRecordingCaptureLineTrigger;
  private CcMonitor stopRecordingCaptureLineTrigger;

  /**
   * The substance of the data capture.
   */
  StringCc[] capturedLinesStringArr;
  //> Last AssertionError raised or suppressed
  AssertionError lastAssertionError;
  //> Holds the state as to the current capture state
  StateMach captureState = StateMach.NOT_STARTED;
  //> Used in the various asOrdered, asOrderAny calls
  String[] selfAsOrderArr;
  CaseSetting selfCaseSetting = CaseSetting.SENSITIVE;
  OrderSetting selfOrderSetting = OrderSetting.ANY_ORDER;
  FilterSetting selfFilterSetting = FilterSetting.FILTERS_OFF;
  // mark if an AssertionError get thrown, so to know if class is still operating or
  // if it had to clean itself.
  private boolean cleanUpWasAssertionError = false;

  private CcRuntimeException throwCcRtExceptionErrorWithCleanup(String message) {
    // Any usage error releases the console stream before the exception reaches the caller, and
    // leaves the object unusable.
    cleanupOnExit();

    Throwable thrwAble = new Throwable("CODE usage: Incorrect parameter or order of method calls.");

    // The stack of the cause is rewritten by the class, which sets where the error appears to come
    // from.
    thrwAble.setStackTrace(CcRuntimeException.modifyStackTrace(this.getClass(), thrwAble.getStackTrace()));
    return new CcRuntimeException(message, thrwAble);
  }

  private AssertionError throwAssertionErrorWithCleanup(String message, Throwable reason) {

    // The error is always kept, even when suppressed, for getLastAssertionError.
    lastAssertionError = getAnAssertionErrorException(message, reason);
    // When suppressed, null tells the caller to return false instead of throwing; no cleanup is
    // done.
    if (isSuppressAssertionError) {
      return null;
    }

    // Lets needsToBeMayUse say that an assertion failure, not an explicit call, caused the
    // cleanup.
    cleanUpWasAssertionError = true;

    cleanupOnExit();
    return lastAssertionError;
  }

  /**
   * Useful if class was set to suppress and throw AssertionError exceptions.
   * To find information from the caught AssertionError use getLastErrorMessage.
   * <p>
   * @return AssertionError or null if no assertionError yet.
   */
  AssertionError getLastAssertionError(){
    return lastAssertionError;
  }

  String getLastErrorMessage() {
    if (lastAssertionError == null) {
      return null;
    }
    return lastAssertionError.getMessage();
  }

  //> Used in derived class, that don't need to establish a capture on system.out, system.err

  /*
   * For classes that need system.out or system.err, see the constructor with PrintStream signature.
   */
  protected CcRoot() {
    selfCaseSetting = CaseSetting.SENSITIVE;
    selfOrderSetting = OrderSetting.ANY_ORDER;
    selfFilterSetting = FilterSetting.FILTERS_OFF;
  }

  /**
   * Sets the console ordinal without registering a capture on the console stream.
   * @param systemOutOrErr true sets the systemXxxOrdinal variable to 0 for *System.out*,
   * false sets it to 1 for *System.err*.
   * <p>
   * For classes that capture System.out or System.err use the PrintStream signature.
   */
  protected CcRoot(boolean systemOutOrErr) {
    // This constructor sets the ordinal only. It does not take the console slot or record a
    // creator.
    selfCaseSetting = CaseSetting.SENSITIVE;
    selfOrderSetting = OrderSetting.ANY_ORDER;
    selfFilterSetting = FilterSetting.FILTERS_OFF;

    if (systemOutOrErr) {
      systemXxxOrdinal = 0;
    }
    else {
      systemXxxOrdinal = 1;
    }
  }

  /**
   * This is used where the require stream represents a system.out or system.err requirement.
   * Use CcRoot(boolean) constructor for creating an instance that does not represent System.out or
   * System.err boolean.
   * @param consolePrintStream sets the stream used for *System.out* or *System.err*.
   *
   * Only one capture object may exist per console stream at a time.
   */
  CcRoot(PrintStream consolePrintStream) {
    selfCaseSetting = CaseSetting.SENSITIVE;
    selfOrderSetting = OrderSetting.ANY_ORDER;
    selfFilterSetting = FilterSetting.FILTERS_OFF;

    // Sets wasSystemXxxOrdinal too, so messages can still name the stream after cleanup resets the
    // ordinal.
    setConsoleOrdinal(consolePrintStream);

    // Only the real System.out or System.err objects are accepted, compared by identity. A wrapped
    // or replaced stream fails here.
    if (systemXxxOrdinal < 0) {
      throw new CcRuntimeException("Must be System.out or System.err only");
    }
    // At most one live capture per console stream; the slot stays taken until cleanupOnExit.
    if (consoleCapture2StreamsVar[systemXxxOrdinal] != null) {
      StackTraceElement elemt = consoleCaptureCreatorElementArr[systemXxxOrdinal];
      String creatorTraceBack = String.format("(%s:%s) %s.%s", elemt.getFileName(), elemt.getLineNumber(), elemt.getClassName(), elemt.getMethodName());
      throw new CcRuntimeException(String.format("%s -> Already capturing for console type.\nCAUSE: %s\n", getConsoleString(), creatorTraceBack));
    }

    setConsoleCaptureCreator();
    originalConsoleStream = consolePrintStream;
    captureState = StateMach.NOT_STARTED;
  }

  /**
   * These parallels consoleCapture2StreamsVar[2], use it to save the stack frame at time of set
   * for debugging and developer reference. The stack frame in effect identifies in source, where
   * the capture object was made. This is because setConsoleCaptureCreator called from the
   * constructor.
   */
  private static StackTraceElement[] consoleCaptureCreatorElementArr = new StackTraceElement[2];

  //> Records the creator's stack frame and registers this object for its console stream
  private void setConsoleCaptureCreator() {
    Exception ee = new Exception("dddddd");
    // Index 3 skips this method, the CcRoot constructor and the subclass constructor, so the saved
    // frame is the caller that made the capture; the error for a second capture reports it.
    consoleCaptureCreatorElementArr[systemXxxOrdinal] = ee.getStackTrace()[3];
    consoleCapture2StreamsVar[systemXxxOrdinal] = this;
  }

  void startCapture() {
    startCaptureInternal((String[])null);
  }

  /**
   * Create a monitorTrigger for the start of data recording.
   */
  void startWhen(String monitor) {
    needsToBeMayUse();
    needsToBeNotStarted();
    isSnapshotCloneDenied();
    startRecordingCaptureLineTrigger = new CcMonitor(monitor);
  }
  
  //> Create a monitorTrigger, and when found in captured line, recording stops.
  void stopWhen(String monitor) {
    needsToBeMayUse();
    needsToBeNotStarted();
    isSnapshotCloneDenied();
    stopRecordingCaptureLineTrigger = new CcMonitor(monitor);
  }
  
  void startCapture(String... ignoreLinesContaining) {
    startCaptureInternal(ignoreLinesContaining);
  }

  private void startCaptureInternal(String... ignoreLinesContaining) {
    isSnapshotCloneDenied();
    needsToBeMayUse();

    // Only a NOT_STARTED object may start; clearBuffer is the only way back to NOT_STARTED after a
    // stop.
    if (captureState != StateMach.NOT_STARTED) {
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> If attempting to re-start, needs prior 'clearBuffer' request.", getConsoleString()));
    }

    // Selector filtering runs first, so only the chosen 'selector=>value' entries become ignore
    // strings.
    ignoreLinesContaining = selectFromList(selectorType, ignoreLinesContaining);

    if (ignoreLinesContaining != null) {
      // Reset on each start with an ignore list. An empty string among the items turns on dropping
      // blank lines instead of being added as a substring.
      ignoreBlankLines = false;
      for (String ignoreStr:ignoreLinesContaining) {
        if (ignoreStr == null) {
          continue;
        }
        if (ignoreStr.isEmpty()) {
          ignoreBlankLines = true;
        }
        else {
          // Ignore strings add up across restarts that keep them, without duplicates.
          if (!streamIgnoreIfContainsList.contains(ignoreStr)) {
            streamIgnoreIfContainsList.add(ignoreStr);
          }
        }
      }
    }

    String strWhichConsole = getConsoleString();

    if (!(this instanceof CcTerminalCapture)) {
      System.out.printf("## CC: start->%s  %s%s\n>>>\n", strWhichConsole, getClass().getSimpleName(), getStringIdAbs());
    }

    if (!(this instanceof CcTerminalCapture)) {
      // A stream that is still open is reused. It is cleared only when the data is read, at
      // cleanup, or by construction.
      if ((ccPrintStream == null)) {
        if ((startRecordingCaptureLineTrigger == null) && (stopRecordingCaptureLineTrigger == null)) {
          ccPrintStream = new CcStreamController(originalConsoleStream);
        }
        else {
          // Any start or stop trigger needs the monitoring stream; without triggers every line is
          // recorded.
          ccPrintStream = new CcStreamMonitor(originalConsoleStream, startRecordingCaptureLineTrigger,  stopRecordingCaptureLineTrigger);
        }
      }
    }

    captureState = StateMach.STARTED;
  }

  void stopCapture() {
    isSnapshotCloneDenied();
    needsToBeMayUse();
    needsToBeStarted();

    // Calling stop again does nothing. A NOT_STARTED object already threw in needsToBeStarted.
    if (captureState == StateMach.STARTED_AND_STOPPED) {
      return;
    }

    captureState = StateMach.STARTED_AND_STOPPED;

    String stopMessage = String.format("<<<\n## CC: stop->%s %s%s\n", getConsoleString(), getClass().getSimpleName(), getStringIdAbs());

    if (!(this instanceof CcTerminalCapture)) {
      // The stop marker goes straight to the original stream, so it is not part of the captured
      // data.
      originalConsoleStream.printf(stopMessage);
    }

    ArrayList<String> lineByLineArr = getStopCaptureDataAbs();

    int lenArr = lineByLineArr.size();

    // Lines are filtered when there is an ignore string, or when "" asked for blank lines to be
    // dropped.
    if (!streamIgnoreIfContainsList.isEmpty() || ignoreBlankLines) {
      ArrayList<StringCc> postStreamFilteredArr = new ArrayList<>();

      for (String capturedStr:lineByLineArr) {
        if (ignoreBlankLines && capturedStr.isEmpty()) {
          continue;
        }

        boolean keepLine = true;
        for (String ignoreStr:streamIgnoreIfContainsList) {
          if (capturedStr.contains(ignoreStr)) {
            keepLine = false;
            break;
          }
        }

        if (keepLine) {
          postStreamFilteredArr.add(new StringCc(capturedStr));
        }
      }
      capturedLinesStringArr = postStreamFilteredArr.toArray(new StringCc[postStreamFilteredArr.size()]);
    } else {
      capturedLinesStringArr = new StringCc[lenArr];

      for (int i = 0; i < lenArr; i++) {
        String s = lineByLineArr.get(i);
        capturedLinesStringArr[i] = new StringCc(s);
      }
    }

    // The subclass's list is emptied after copying into StringCc objects.
    lineByLineArr.clear();
  }

  abstract ArrayList<String> getStopCaptureDataAbs();

  /**
   * The stream is flushed before reading, so buffered output is included. Afterwards it is closed
   * and set to null, so a later start builds a new one.
   */
  final ArrayList<String> getStopCaptureDataFromPrintStream() {
    ccPrintStream.flush();
    ArrayList<String> lByLArr = ccPrintStream.getCapturedConsoleFromBuffer();
    ccPrintStream.close();
    ccPrintStream = null;
    return lByLArr; 
  }

  /**
   * Reverse changes - close the capture stream on System.out, System.err.
   * Almost like starting from scratch (very close to, but not exactly).
   * <ul>
   * <li>Null out the buffer data;
   * <li>set state = (MAY_NOT_USE)
   * <li>release the console stream for another capture object
   * </ul>
   * <p>
   * Has no effect on CcSnapshot and CcTerminalCapture objects.
   */
  void cleanupOnExit() {
    // Snapshot and terminal objects do not own a console stream, so cleanup returns without
    // changing any state.
    if (this instanceof CcSnapshot || this instanceof CcTerminalCapture) {
      System.out.printf("### CC: Cleanup on CcSnapshot object has no meaning-> %s\n", getConsoleString());
      return;
    }

    if (ccPrintStream != null) {
      ccPrintStream.close();
      System.out.printf("### CC: Reverted & cleanup done-> %s\n", getConsoleString());
    }

    // Frees the console slot so a new capture object can be built for that stream.
    if (systemXxxOrdinal >= 0) {
      consoleCapture2StreamsVar[systemXxxOrdinal] = null;
    }

    systemXxxOrdinal = -1;
    ccPrintStream = null;

    // Final state: every guarded call after this throws.
    captureState = StateMach.MAY_NOT_USE;
    capturedLinesStringArr = null;
    // After cleanup the ignore list is null and the state is MAY_NOT_USE. needsToBeMayUse blocks
    // startCapture and clearBuffer, which use the list.
    streamIgnoreIfContainsList = null;
  }

  private void needsToBeMayUse() {
    if (captureState == StateMach.MAY_NOT_USE) {
      String cleanUpReason = "Object has been cleanupOnExit'd";
      if (cleanUpWasAssertionError) {
        cleanUpReason = "AssertionError caused clean up";
      }
      // Reusing an object after cleanup is a usage error. The cleanup runs again, which only
      // releases an already empty slot.
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> ?? %s, may not be reused.", getConsoleString(), cleanUpReason));
    }
  }
  /**
   * Denies the call on a CcSnapshot object.
   */
  private void isSnapshotCloneDenied() {
    if (this instanceof CcSnapshot) {
      throw new CcRuntimeException(String.format("%s -> Denied on CcSnapshot.", getConsoleString()));
    }
  }

  CcSnapshot snapshotAll() {
    return new CcSnapshot(this, false);
  }

  CcSnapshot snapshotFilterSet() {
    return new CcSnapshot(this, true);
  }

  CcTerminalCapture snapshotAll4Terminal() {
    return new CcTerminalCapture((CcTerminalCapture)this, false);
  }

  CcTerminalCapture snapshotFilterSet4Terminal() {
    return new CcTerminalCapture((CcTerminalCapture)this, true);
  }

  private void needsToBeStarted() {
    if (captureState == StateMach.NOT_STARTED) {
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> Not started capture yet.", getConsoleString()));
    }
  }
  
  private void needsToBeNotStarted() {
    if (captureState != StateMach.NOT_STARTED) {
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> Use denied, may not be started.", getConsoleString()));
    }
  }
  
  private void needsToBeStartedAndStopped() {
    needsToBeStarted();

    // Snapshots count as stopped once they have been started.
    if ((captureState != StateMach.STARTED_AND_STOPPED) && !(this instanceof CcSnapshot)) {
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> Not stopped before trying to use data.", getConsoleString()));
    }
  }

  private void needsAsOrderDependency() {
    if (selfAsOrderArr == null) {
      throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> asOrdered / asOrderAny not set prior to request.", getConsoleString()));
    }
  }

  private void isLineNAppropriate(int lineN) {

    // Valid line numbers run from 0 to length - 1.
    if ((lineN >= 0) && (lineN < capturedLinesStringArr.length)) {
      return;
    }

    throw throwCcRtExceptionErrorWithCleanup(String.format("%s -> lineN [%d] out of bounds.", getConsoleString(), lineN));
  }

  //> Sets the systemXxxOrdinal value, and remembers it in wasSystemXxxOrdinal
  private void setConsoleOrdinal(PrintStream systemXxxStream) {
    if (systemXxxStream == System.out) {
      systemXxxOrdinal = 0;
    } else {
      if (systemXxxStream == System.err) {
        systemXxxOrdinal = 1;
      } else {
        systemXxxOrdinal = -1;
      }
    }

    wasSystemXxxOrdinal = systemXxxOrdinal;
  }

  //> Translate the invocation ordinal (system.out/err) back into string format 
  private String getConsoleString() {
    if (systemXxxOrdinal == 0) {
      return "System.out";
    }
    else if (systemXxxOrdinal == 1) {
      return "System.err";
    }

    // Used after cleanup, when systemXxxOrdinal is back to -1.
    if (wasSystemXxxOrdinal == 0) {
      return "System.out";
    }
    else if (wasSystemXxxOrdinal == 1) {
      return "System.err";
    }

    return "boom";
  }

  //> Print all captured lines, without line numbers.
  void printAllLines() {
    printLinesInternal(false, false);
  }

  /**
   * Print all captured lines, optionally prefixed with line numbers.
   * @param withLineNumbers optional, true if want line numbers, false otherwise. The first line
   * is number [0].
   */
  void printAllLines(boolean withLineNumbers) {
    printLinesInternal(false, withLineNumbers);
  }

  void printFilterSetLines() {
    printLinesInternal(true, false);  
  }

  /** 
   * @param withLineNumbers - true prepends line numbers, kinda looks like a columnar spreadsheet.
  */
  void printFilterSetLines(boolean withLineNumbers) {
    printLinesInternal(true, withLineNumbers);  
  }

  /**
   * Prints the captured buffer between a header and a footer line. For a filtered print request,
   * lines outside the filter set are skipped while the filter set is on.
   * <p>
   */
  private void printLinesInternal(boolean filteredPrintRequest, boolean withLinesNums) {
    needsToBeStartedAndStopped();

    System.out.printf(ASKTRISK_DOWN, getConsoleString(), getClass().getSimpleName(), getStringIdAbs());

    int len = capturedLinesStringArr.length;

    String outFormat;
    if (withLinesNums) {
      String lenAsDigits = String.format("%d", len);
      // The width is the digit count of the line total plus one. For example, 120 lines give "%4d
      // : %s\n".
      outFormat = String.format("%%%dd : %%s\n", lenAsDigits.length() + 1);
    }
    else {
      outFormat = "%s\n";
    }

    for (int i = 0; i < len; i++) {
      StringCc strCc = capturedLinesStringArr[i];

      // Skips a line only for a filtered request while the filter set is on. With the filter off,
      // the filtered print shows every line.
      boolean filtered = (filteredPrintRequest && !strCc.filterInclude) && filterSetOn;
      if (filtered) {
        continue;
      }

      if (withLinesNums) {
        System.out.printf(outFormat, i, strCc.lineSbuff.toString());
      }
      else {
        System.out.printf(outFormat, strCc.lineSbuff.toString());
      }
    }

    System.out.printf(ASKTRISK_UP, getConsoleString());
  }

  //=== GET ALL AND FILTERSET LINES ==== GET ALL AND FILTERSET LINES ====

  String[] getAllLines() {
    return getLinesInternal(false);
  }

  String[] getFilterSetLines() {
    return getLinesInternal(true);
  }

  private String[] getLinesInternal(boolean filteredRequest) {
    needsToBeStartedAndStopped();

    ArrayList<String> lineArr = new ArrayList<>();

    for (StringCc strCc: capturedLinesStringArr) {
      // Unlike printing, this looks only at the per-line flag and ignores filterSetOn.
      boolean filtered = filteredRequest && !strCc.filterInclude;
      if (filtered) {
        continue;
      }
      lineArr.add(strCc.lineSbuff.toString());
    }

    if (lineArr.isEmpty()) {
      // Null, not an empty array, means no lines.
      return null;
    }

    String[] lineStrArr = lineArr.toArray(new String[lineArr.size()]);
    // A capture of a single empty line is reported as no lines at all, the same as an empty
    // capture.
    if ((lineStrArr.length == 1) && lineStrArr[0].isEmpty()) {
      return null;
    }

    return lineStrArr;
  }

  //=== INSPECTOR for MATCH  ===  INSPECTOR for MATCH  ===  INSPECTOR for MATCH
  // Inspector methods for: matchStartsWith, matchExact, and matchEndsWith

  boolean matchStartsWith() {

    MatchConditionSet matchSet = new MatchConditionSet();
    matchSet.addCondition2Set(MatchConditions.STARTS_WITH);

    if (!selfCaseSetting.isCaseIgnore()) {
      matchSet.addCondition2Set(MatchConditions.CASE_SENSITIVE);
    }

    return matchGeneric(matchSet);
  }

  boolean matchExact() {
    MatchConditionSet matchSet = new MatchConditionSet();

    if (!selfCaseSetting.isCaseIgnore()) {
      matchSet.addCondition2Set(MatchConditions.CASE_SENSITIVE);
    }

    return matchGeneric(matchSet);
  }

  //> Default case-sensitive
  boolean matchEndsWith() {
    MatchConditionSet matchSet = new MatchConditionSet();
    matchSet.addCondition2Set(MatchConditions.ENDS_WITH);

    if (!selfCaseSetting.isCaseIgnore()) {
      matchSet.addCondition2Set(MatchConditions.CASE_SENSITIVE);
    }

    return matchGeneric(matchSet);
  }


  private boolean matchGeneric(MatchConditionSet matchSet) {

    needsToBeMayUse();
    needsToBeStartedAndStopped();
    needsAsOrderDependency();

    // Creates a CcSnapshot of all lines from this object and matches on it
    CcSnapshot ccSS = snapshotAll();
    ccSS.lastAssertionError = null;

    // Do what's normal for the comparison
    boolean rsltOnSnapshot = ccSS.matchGenericOnSnapshot(matchSet);

    // Copy the snapshot's last AssertionError back into this object.
    this.lastAssertionError = ccSS.lastAssertionError;

    return rsltOnSnapshot;
  }

  final boolean matchGenericOnSnapshot(MatchConditionSet matchSet) {

    // Convert 'selfAsOrderArr' to LinePairMatch format for 'Comparison' line
    int len = selfAsOrderArr.length;
    StringBuffer[] withWCStringBuff = new StringBuffer[len];
    for (int i = 0; i < len; i++) {
      withWCStringBuff[i] = new StringBuffer(selfAsOrderArr[i]);
    }

    // Convert this 'capturedLinesArr' to LinePairMatch format for 'match-with' line
    StringBuffer[] captureArr = StringCc.makeStringBufferArr(filterSetOn, selfFilterSetting,
        capturedLinesStringArr);

    // If contains 'ENDS_WITH_FORM' then perform ENDS_WITH logic test
    LinePairMatch[] linePairMatchArr;
    // ENDS_WITH picks the ends-with pairing; every other set, exact included, pairs lines in
    // starts-with form.
    if (matchSet.containsConditionInSet(MatchConditions.ENDS_WITH)) {
      linePairMatchArr = LinePairMatch.createLinePairMatchArrayEndsWithForm(
          captureArr, withWCStringBuff, matchSet);
    }
    else {
      linePairMatchArr = LinePairMatch.createLinePairMatchArrayStartsWithForm(captureArr,
          withWCStringBuff, matchSet);
    }

    boolean failedBool = false;
    for (LinePairMatch linePairMatchItem:linePairMatchArr) {
      // Every pair is run, not stopping at the first failure, so the report covers all pairs.
      failedBool |= !linePairMatchItem.performMatch();
    }

    if (!failedBool) {
      System.gc();
      return true;
    }

    String errorMsg = String.format("FAILED match:\n ***: %s", matchErrorMsg(matchSet, linePairMatchArr));

    System.gc();
    // When suppressed, ae is null and false is returned.
    AssertionError ae = throwAssertionErrorWithCleanup(errorMsg, null);
    if (ae != null) {
      throw ae;
    }

    return false;
  }

  //=== INSPECTOR for CHECK  ===  INSPECTOR for CHECK  ===  INSPECTOR for CHECK
  // Inspector methods for: checklineNContains

  /**
   * Checks that line N contains the strings set by 'asOrdered..' / 'asOrderAny..'. The variants
   * with startPosition (and endPosition) restrict the check to part of the line, so that users
   * can test on lines that have duplicate substrings.
   * @param lineN
   * @return true if all strings are found
   */
  boolean checkLineNContains(int lineN) {
    return checkLineNContainsInternal(lineN, 0, -1);
  }
  
  boolean checkLineNContains(int lineN, int startPosition) {
    return checkLineNContainsInternal(lineN, startPosition, -1);
  }

  boolean checkLineNContains(int lineN, int startPosition, int endPosition) {
    return checkLineNContainsInternal(lineN, startPosition, endPosition);
  }
  
  private boolean checkLineNContainsInternal(int lineN, int startPosition, int endPosition) {
    needsToBeMayUse();
    needsToBeStartedAndStopped();
    needsAsOrderDependency();
    isLineNAppropriate(lineN);

    StringBuffer string2test = null;
    StringCc strCcLineN = capturedLinesStringArr[lineN];

    try {
      // An endPosition of -1 means to the end of the line.
      if (endPosition == -1) {
        string2test = new StringBuffer(strCcLineN.lineSbuff.substring(startPosition));
      }
      else {
        string2test = new StringBuffer(strCcLineN.lineSbuff.substring(startPosition, endPosition));
      }
    }
    catch (IndexOutOfBoundsException ie) {
      String errString = String.format("Position index boundary exception:\n%s\n", ie.getMessage());

      // Out-of-range positions count as a failed check, not a usage error, so suppression applies.
      AssertionError ae = throwAssertionErrorWithCleanup(errString, ie.getCause());
      if (ae != null) {
        throw ae;
      }

      System.out.printf("## CC: 'checkN....' AssertionError\n%s", errString);
      return false;
    }

    String notFoundStr = testLineNContainsInternal(string2test);

    if (notFoundStr.isEmpty()) {
      return true;
    }

    String errString = String.format("Comparison string item(s) not found:\n%s\n", notFoundStr);

    AssertionError ae = throwAssertionErrorWithCleanup(errString, null);
    if (ae != null) {
      throw ae;
    }

    System.out.printf("## CC: 'checkN....' AssertionError\n%s", errString);
    return false;
  }

  private String testLineNContainsInternal(StringBuffer stringSbuff2test) {

    // lastIndex + 1 is where the next indexOf search starts.
    int lastIndex = -1;
    int lenArr = selfAsOrderArr.length;

    String captured2Test = selfCaseSetting.setCaseSensitivity(stringSbuff2test.toString());
    String notFoundStr = "";

    for (int i = 0; i < lenArr; i++) {
      String strAsOrder = selfAsOrderArr[i];
      // A null or empty item is allowed only at index 0. There it asks for a null or empty line
      // instead of a substring.
      if ((strAsOrder == null) || strAsOrder.isEmpty()) {
        if (i != 0) {
          throw throwCcRtExceptionErrorWithCleanup(String.format("Have null/empty string in compare list: %d, disallowed: only\n" +
                  ".allowed for 0 item to check for null/empty line.", i));
        }
        if (strAsOrder == null) {
          if (!(captured2Test == null)) {
            notFoundStr = "Expected null in captured line";
          }
        }
        else {
          if (captured2Test == null) {
            notFoundStr = "Expected \"\" (empty-line) in captured line, found null in captured line.";
          }
          else {
            if (!captured2Test.isEmpty()) {
              notFoundStr = "Expected \"\" (empty-line) in captured line.";
            }
          }
        }
        continue;  // go on with the remaining items
      } else if (lastIndex + 1 < captured2Test.length()) {
        strAsOrder = selfCaseSetting.setCaseSensitivity(strAsOrder);

        // FIXME - when doing compares on many lines and many items, we could be converting to lowercase
        // many many times. Should only do it once for all items.
        if (strAsOrder != null) {
          int idxOfContains = captured2Test.indexOf(strAsOrder, lastIndex + 1);

          if (idxOfContains > -1) {
            // IN_ORDER moves the search start past the end of the match. For example, "ab" found
            // at 3 sets lastIndex to 4, so the next item is searched from 5. ANY_ORDER resets
            // lastIndex to -1, so the next item is searched from the line's start.
            if (this.selfOrderSetting == OrderSetting.IN_ORDER) {
              lastIndex = idxOfContains + strAsOrder.length() - 1;
            } else {
              lastIndex = -1;
            }

            continue;
          }
        }
      }

      if (this.selfOrderSetting == OrderSetting.IN_ORDER) {
        notFoundStr = String.format("%s** not in order [%d] '%s'\n", notFoundStr, i, strAsOrder);
      } else {
        notFoundStr = String.format("%s** not in found [%d] '%s'\n", notFoundStr, i, strAsOrder);
      }

      // Only the first missing item is reported; later items are not tested.
      break;
    }

    return notFoundStr;
  }

  //=== INSPECTOR for EXTRACT  === INSPECTOR for EXTRACT === INSPECTOR for EXTRACT
  // Inspector methods for: ExtractLineNString

  /**
   * Leading or lagging may be null or empty.
   * <p>
   * @param lineN
   *    Line number in the capture buffer to fetch string from
   * @param leadingString
   *    The string immediately before the string to be returned.
   * @param laggingString
   *    The string immediately after the string to be returned.
   *
   * @return
   *    The string between leading and lagging string.
   *
   * If either leading or lagging is null or empty the return will include the start/end of line.
   *
   * If invalid usage thrown exception:
   * <li> lineN not found
   * <li> lineN does not have leadingString
   * <li> lineN leadingString is at end of line.
   * <li> lineN does not have laggingString after leadingString
   */
  String extractFromLineN(int lineN, String leadingString, String laggingString) {

    needsToBeStartedAndStopped();
    isLineNAppropriate(lineN);

    String lineNStrOrig = capturedLinesStringArr[lineN].lineSbuff.toString();
    int lenLineN = lineNStrOrig.length();

    // Searching is done on the case-adjusted copy, but the result is cut from the original line,
    // so the returned text keeps its own case.
    String lineNStr = selfCaseSetting.setCaseSensitivity(lineNStrOrig);
    leadingString = selfCaseSetting.setCaseSensitivity(leadingString);
    laggingString = selfCaseSetting.setCaseSensitivity(laggingString);

    int leadingIdx;
    int lenLeading;

    if ((leadingString == null) || leadingString.isEmpty()) {
      leadingIdx = 0;
      lenLeading = 0;
    }
    else {
      leadingIdx = lineNStr.indexOf(leadingString);
      lenLeading = leadingString.length();

    }

    if (leadingIdx == -1) {
      throw throwCcRtExceptionErrorWithCleanup("Leading string not found in line-N");
    }
    else {
      // leadingIdx now points just past the leading string. For example, leading "id=" at 4 gives
      // 7. A line with nothing after it is a usage error.
      leadingIdx += lenLeading;
      if (leadingIdx >= lenLineN) {
        throw throwCcRtExceptionErrorWithCleanup("Nothing follows leading string");
      }
    }

    if ((laggingString == null) || laggingString.isEmpty()) {
      return lineNStrOrig.substring(leadingIdx);
    }
    else {
      // The lagging string is searched only after the leading string, so an earlier occurrence is
      // not used.
      int laggingIdx = lineNStr.indexOf(laggingString, leadingIdx);

      if (laggingIdx == -1) {
        throw throwCcRtExceptionErrorWithCleanup("Lagging string not found in line-N");
      }
      else {
        return lineNStrOrig.substring(leadingIdx, laggingIdx);
      }
    }

  }

  /**
   * Return the line as is
   */
  String getLineN(int lineN) {
    needsToBeStartedAndStopped();
    isLineNAppropriate(lineN);

    return capturedLinesStringArr[lineN].lineSbuff.toString();
  }

  void filterSetClearAll() {
    needsToBeStartedAndStopped();

    filterSetOn = false;
    for (StringCc strCc:capturedLinesStringArr) {
      strCc.clearFilter();
    }
  }

  //  Turns the filter set off without clearing the per-line filter flags.
  void filterSetOffTemp() {
    needsToBeStartedAndStopped();
    filterSetOn = false;    
  }

  /**
   * Return the state of the filterSetOn. If there is a filter set the return is true. Once set the
   * user's tasks around filtering can be brought into line (i.e. stop line format filtering, start
   * some other filtering); all using the filterSetOn as a guide.
   * <p>
   * User makes the choice decision as to when and what type of filtering to set. The above is
   * advisory.
   * <p>
   * @return true if the filterSetOn.
   *
   * @see
   * filterSetOn
   */
  boolean isFilterSetOn() {
    needsToBeStartedAndStopped();   
    return filterSetOn;
  }

  /**
   * set the filterSetOn *true* condition flag.
   * Nothing more.
   * @see
   * boolean isFilterSetOn
   * filterSetOn
   */
  void filterSetOn() {
    needsToBeStartedAndStopped();
    filterSetOn = true;    
  }

  void filterLinesWith() {
    filterLinesWithInternal(true);
  }

  void filterLinesNotWith() {
    filterLinesWithInternal(false);
  }

  private void filterLinesWithInternal(boolean with) {
    needsToBeStartedAndStopped();
    needsAsOrderDependency();
    filterSetOn = true;

    // The search runs before any flags change, and it skips lines already outside the filter set
    // while filterSetOn is true.
    int[] findLinesArr = findLineNumsWithInternal(with);

    HashMap<Integer, String> foundHash = new HashMap<>();
    if (findLinesArr != null) {
      for (int lineNumber:findLinesArr) {
        foundHash.put(lineNumber, null);
      }
    }

    for (int j = 0; j < capturedLinesStringArr.length; j++) {
      StringCc strCc = capturedLinesStringArr[j];

      // Only **UNSET** lines still included in the filter set that are not among the found lines;
      // lines never get re-included here.
      if (strCc.filterInclude && !foundHash.containsKey(j)) {
        strCc.filterInclude = false;
      }
    }
  }

  /**
   * Returns the line numbers of the lines included in the filter set.
   * @return
   *    The line numbers, or null if no line is included.
   */
  int[] getLineNumsOfFilterSet() {
    needsToBeStartedAndStopped();

    ArrayList<Integer> intArr = new ArrayList<>();

    int len = capturedLinesStringArr.length;
    for (int i = 0; i < len; i++) {
      if (capturedLinesStringArr[i].filterInclude) {
        intArr.add(i);
      }
    }

    if (intArr.isEmpty()) {
      return null;
    }

    int lenNLines = intArr.size();
    int[] intArrInternal = new int[lenNLines];

    for (int i = 0; i < lenNLines; i++) {
      intArrInternal[i] = intArr.get(i);
    }

    return intArrInternal;
  }

  /*
   * Go through each line and list the lineNum of those lines that do not contain every item.
   */
  int[] findLineNumsNotWith() {
    return findLineNumsWithInternal(false);
  }

  /**
   * Essentially: go through each line and if and as long as that line contains each and every
   * item; list the lineNum.
   * <p>
   */
  int[] findLineNumsWith() {
    return findLineNumsWithInternal(true);
  }

  private int[] findLineNumsWithInternal(boolean withBool) {
    needsToBeStartedAndStopped();
    needsAsOrderDependency();

    ArrayList<Integer> findInLinesArrTmp = new ArrayList<>(4);

    int len = capturedLinesStringArr.length;
    for (int i = 0; i < len; i++) {
      StringCc strCc = capturedLinesStringArr[i];
      boolean excluded = filterSetOn && !strCc.filterInclude;

      if (excluded) {
        continue;
      }

      String testResult = testLineNContainsInternal(strCc.lineSbuff);
      if (withBool) {
        if (testResult.isEmpty()) {
          findInLinesArrTmp.add(i);
        }
      } else {
        if (!testResult.isEmpty()) {
          findInLinesArrTmp.add(i);
        }
      }
    }

    if (findInLinesArrTmp.isEmpty()) {
      return null;
    }

    int lenNLines = findInLinesArrTmp.size();
    int[] intArr = new int[lenNLines];

    for (int i = 0; i < lenNLines; i++) {
      intArr[i] = findInLinesArrTmp.get(i);
    }

    return intArr;
  }

  private String matchErrorMsg(MatchConditionSet matchSet, LinePairMatch[] linePairMatchArr) {

    String fullReport = "";

    //> Collect the report lines, skipping matched pairs when reporting fails only.
    for (LinePairMatch linePairMatchItem:linePairMatchArr) {
      // When reporting fails only, matched pairs are left out of the report.
      if (reportNoMatchOnly) {
        if (linePairMatchItem.isMatchState()) {
          continue;
        }
      }

      ArrayList<StringBuilder> report4LinePair = linePairMatchItem.compileReportForPair();

      if (report4LinePair != null) {
        for (StringBuilder reportLine:report4LinePair) {
          fullReport = String.format("%s%s\n", fullReport, reportLine);
        }
      }
    }

    String errMsg = String.format("Match info: %s:", matchSet.containsConditionInSet(MatchConditions.CASE_SENSITIVE) ? "case-sensitive" : "case-ignore");

    if (matchSet.containsConditionInSet(MatchConditions.ENDS_WITH)) {
      errMsg = String.format("%s EndsWith:", errMsg);
    }

    if (matchSet.containsConditionInSet(MatchConditions.STARTS_WITH)) {
      errMsg = String.format("%s StartsWith:", errMsg);
    }

    if (isSuppressAssertionError) {
      errMsg = String.format("%s suppressed AssertionError:", errMsg);
    }

    errMsg = String.format("%s\n%s", errMsg, fullReport);

    return errMsg;
  }

  
  /**
   * Set a switch to suppress AssertionErrors raised by match and check operations.
   * <p>
   * This does not affect the exceptions caused by usage errors.
   * <p>
   * <strong>The caller must use the return value. </strong>
   * <p>
   * When suppressed, the failing operation returns false, no cleanup is done, and the error is
   * kept for getLastAssertionError / getLastErrorMessage.
   *
   * @param suppressBool
   * * set the switch to true to suppress the exceptions caused by assert operations
   */
  void setReportSuppressAssertionError(boolean suppressBool) {
    needsToBeStartedAndStopped();
    isSuppressAssertionError = suppressBool;
  }
  
  /**
   * @param failOnlyBool - *false* reports all pass/fails. *true* reports only fails.
   * Sets what is shown in the report of a failed match.
   */
  void setReportFailsOnly(boolean failOnlyBool) {
    needsToBeStartedAndStopped();
    reportNoMatchOnly = failOnlyBool;
  }

  /**
   * Clear the captured data after a startCapture & stopCapture, so capture can be started again.
   * The clearKind parameters select which settings (ignore-if-contains, start & stop triggers)
   * are retained.
   */
  void clearBuffer(CcCapture.ClearBufferKind... clearKind) {
    clearBufferInternal(clearKind);
  }

  void clearBufferInternal(CcCapture.ClearBufferKind... clearKind) {

    isSnapshotCloneDenied();
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    // At least one kind is required; calling with no arguments is a usage error.
    if (clearKind.length == 0) {
      throw throwCcRtExceptionErrorWithCleanup("Must provide a 'clearKind' parameter.");
    }

    boolean clearAll = false;
    boolean retainIgnore = false;
    boolean retainStartWhen = false;
    boolean retainStopWhen = false;
    boolean retainClearMutualExclusive= false;

    for (CcCapture.ClearBufferKind ckb:clearKind) {
      switch (ckb) {
      case CLEAR_ALL:
        clearAll = true;
        break;
      case RETAIN_IGNORE_IF_CONTAINS:
        retainIgnore = true;
        retainClearMutualExclusive = true;
        break;
      case RETAIN_START_WHEN:
        retainStartWhen = true;
        retainClearMutualExclusive = true;
        break;
      case RETAIN_STOP_WHEN:
        retainStopWhen = true;
        retainClearMutualExclusive = true;
        break;
      default:
        throw new RuntimeException(ckb.name());
      }
    }

    // CLEAR_ALL may not be combined with any RETAIN_ kind. Repeating a kind is allowed.
    if (clearAll && retainClearMutualExclusive) {
      throw throwCcRtExceptionErrorWithCleanup("CLEAR_ALL and RETAIN_aaaaaaaa need to be mutually exclusive.");
    }

    String msg;

    if (clearAll) {
      msg = "All";
    } else {
      msg = "Retain: ";
    }

    // Anything not retained is cleared. With CLEAR_ALL alone, the ignore list with the blank-line
    // setting and both triggers are dropped.
    if (retainIgnore) {
      msg += "ignore-if-contains ";
    } else {
      streamIgnoreIfContainsList.clear();
      ignoreBlankLines = false;
    }

    if (retainStartWhen) {
      msg += "start-when ";
    } else {
      startRecordingCaptureLineTrigger = null;
    }

    if (retainStopWhen) {
      msg += "stop-when ";
    } else {
      stopRecordingCaptureLineTrigger = null;
    }

    if (!(this instanceof CcTerminalCapture)) {
      System.out.printf("### CC: clear buffer->%s [%s]\n", getConsoleString(), msg);
    }

    capturedLinesStringArr = null;

    // Returning to NOT_STARTED allows startCapture again. The filter is turned off and the
    // per-case and order settings are kept.
    captureState = StateMach.NOT_STARTED;
    filterSetOn = false;
    System.gc();
  }

  /**
   * Builds an AssertionError whose stack trace leaves out the frames of this package; the message
   * names the last library method on the call stack.
   */
  private AssertionError getAnAssertionErrorException(String message, Throwable reason) {

    StackTraceElement[] steArr = new Throwable().getStackTrace();
    int lenSteArr = steArr.length;

    // What remains is the stack from out of this my package

    String myPackageName = this.getClass().getPackage().getName();
    int myPackageNameLen = myPackageName.length();

    ArrayList<StackTraceElement> steNuListArr = new ArrayList<>();
    StackTraceElement lastSTE = null;
    // Every frame whose class name starts with this package is dropped, so the error's trace
    // starts at the caller. lastSTE ends as the outermost package frame, the library method the
    // user called.
    for (int i = 0; i < lenSteArr; i++) {
      StackTraceElement steItem = steArr[i];

      String stackPackageName = steItem.getClassName();
      if (stackPackageName.startsWith(myPackageName)) {
        lastSTE = steItem;
        continue;
      }

      steNuListArr.add(steItem);
    }

    String msg = message;
    if (lastSTE != null) {
      // The substring skips the package name and its dot. For example,
      // "org.rennero.aid.console.CcCapture" becomes "CcCapture".
      msg = String.format(" method: %s (%s -> %s)\n%s", lastSTE.getMethodName(), getConsoleString(), lastSTE.getClassName().substring(myPackageNameLen + 1), message);
    }

    AssertionError e2 = new AssertionError(msg);
    e2.setStackTrace(steNuListArr.toArray(new StackTraceElement[steNuListArr.size()]));

    return e2;
  }

  /**
   * String parameters are copied into the selfAsOrderArr string array. <br>
   *
   * if `asStrings` is actually null then null get set inside of the selfAsOrderArr.
   * selfAsOrderArr gets created and initialized.
   */
  private void setWithStringsArr(String... asStrings) {

    // A null varargs array becomes a one-element array holding null, which checks the line against
    // null.
    if (asStrings == null) {
      selfAsOrderArr = new String[1];
      selfAsOrderArr[0] = null;
    } else {
      ArrayList<String> onStrList = new ArrayList<>();
      onStrList.addAll(Arrays.asList(asStrings));
      // The strings are copied into a new array, so later changes to the caller's array do not
      // affect the comparison list.
      selfAsOrderArr = onStrList.toArray(new String[onStrList.size()]);
    }
  }

  //==== MOTHER **AS** METHODS  == MOTHER **AS** METHODS
  // all the '**as**' methods start out in base parent class.

  /**
   * basic parameter checks and null/empty parameter insert (the compare line is a null or an empty)
   * @param asStrings
   * *An array of zero or more strings object.
   * <p>
   * @return this object
   */
  protected CcRoot asOrdered(String... asStrings) {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfOrderSetting = OrderSetting.IN_ORDER;

    asStrings = selectFromList(selectorType, asStrings);
    setWithStringsArr(asStrings);

    return this;
  }

  /**
   * Sets the selector used to choose the 'selector=>value' entries of the string parameters.
   * The selector is stored in lower case.
   */
  public final void setSelectorType(String selectorString) {
    // Lower-cased here, matching the lower-cased prefix compared in selectFromListInternal. A null
    // selector throws NullPointerException.
    selectorType = selectorString.toLowerCase();
  }

  public final String getSelectorType() {
    return selectorType;
  }

  /**
   * basic parameter checks and null/empty parameter insert (the compare line is a null or an empty)
   * @param asStrings
   * *An array of zero or more strings object.
   *
   * @return this object
   */
  protected CcRoot asOrderAny(String... asStrings) {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfOrderSetting = OrderSetting.ANY_ORDER;

    asStrings = selectFromList(selectorType, asStrings);
    setWithStringsArr(asStrings);

    return this;
  }

  protected CcRoot asCaseSensitive() {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfCaseSetting = CaseSetting.SENSITIVE;

    return this;
  }

  protected CcRoot asCaseIgnore() {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfCaseSetting = CaseSetting.IGNORE;

    return this;
  }

  protected CcRoot asFiltersApplies() {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfFilterSetting = FilterSetting.FILTERS_APPLY;

    return this;
  }

  protected CcRoot asFiltersIgnore() {
    needsToBeMayUse();
    needsToBeStartedAndStopped();

    selfFilterSetting = FilterSetting.FILTERS_OFF;

    return this;
  }

  // === INTERNAL SUPPORT ==== INTERNAL SUPPORT  === INTERNAL SUPPORT

  /**
   * Formats a consistent identifying string.
   * <p>
   * @returns a String representing the current identification of the object.
   */
  abstract String getStringIdAbs();

  public static final String[] selectFromList(String selector, String[] stringArray) {
    return selectFromListInternal(selector, "selector", stringArray);
  }

  static final String[] selectFromListInternal(String selector, String nameForSelectorErrorMsg, String[] stringArray) {

    // With no selector, entries are returned as they are, "=>" included.
    if ((selector == null) || (stringArray == null)) {
      return stringArray;
    }

    int len = stringArray.length;
    // An empty array becomes null.
    if (len == 0) {
      return null;
    }

    ArrayList<String> selectedStringInorderArr = new ArrayList<>();

    String splitStr = "=>";

    for (String stringItem:stringArray) {
      // Null entries are kept, so null-line checks survive selection.
      if (stringItem == null) {
        selectedStringInorderArr.add(stringItem);
        continue;
      }

      if (stringItem.contains(splitStr)) {
        // The split is at the first "=>" only. For example, "win=>a=>b" with selector "win" gives
        // "a=>b".
        String[] dataArr = stringItem.split(splitStr, 2);

        if (dataArr[0].toLowerCase().equals(selector)) {
          selectedStringInorderArr.add(dataArr[1]);
        }
      } else {
        // Entries without "=>" are defaults and are always kept.
        selectedStringInorderArr.add(stringItem);
      }
    }



    int sizeValue = selectedStringInorderArr.size();

    // If every entry was for other selectors, this is an error rather than an empty result.
    if (sizeValue == 0) {
      throw new CcRuntimeException(String.format("Failed to find %s type '%s' selection or default setting.\n", nameForSelectorErrorMsg,  selector));
    }

    return selectedStringInorderArr.toArray(new String[sizeValue]);
  }
}
