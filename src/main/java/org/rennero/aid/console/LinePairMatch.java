package org.rennero.aid.console;

import java.util.ArrayList;

/**
 * Pairs a captured line with an expected line, matches them using wildcards and reports the result.
 */
class LinePairMatch
{
    static enum MatchTestResultStateEnum
    {
        IS_MATCH,
        IS_NO_MATCH,
        IS_NO_MATCH_NULL_CAP_OR_EXP
    }

    int lineNumber;
    int lineNumFormatterWidth;
    boolean wildCardDefinedBool = false;
    MatchConditionSet matchSet = new MatchConditionSet();
    String capturedIndicator;                   // two(2) character string to indicate or label the text in 'capturedStringOriginal'
    String expectedIndicator;                   // two(2) character string to indicate or label the text in 'expectedStringInternal'
    
    private StringBuilder capturedStringOriginal; // capture text for origional (default) case
    
    // captured text used for comparison, lower-cased unless matching is case sensitive
    private StringBuilder capturedString4Internal = null; 
    
    private char wildCardChar = '*';                    // default wildcard character
    private StringBuilder markerStringInternal = null;

    /*
   expectedStringInternal will be null when there is no expected line for this pair.
    */
    private StringBuilder expectedStringInternal = null; 
    
    private MatchTestResultStateEnum matchTestState = MatchTestResultStateEnum.IS_NO_MATCH;
    private int noMatchPositionPointer = -1;

    /**
     * Creates a pair from a captured and an expected line, either of which may be null.
     * @param capturedOrig capture text for origional (default) case
     */
    private LinePairMatch(StringBuilder capturedOrig, StringBuilder expectedOrig, MatchConditionSet matchSet)
    {
        capturedStringOriginal = capturedOrig;
        
        // With case sensitivity on, the captured and expected builders are kept as given and never
        // copied, so a later delete changes the caller's builder.
        if ( matchSet.containsConditionInSet(MatchConditions.CASE_SENSITIVE) )
        {
            capturedString4Internal = capturedOrig;
            expectedStringInternal = expectedOrig;
        }
        else // case sensitivity shall be ignored
        {
            capturedString4Internal = StringBuilder4Wildcard.toLowerCaseInternal(capturedOrig);
            expectedStringInternal = StringBuilder4Wildcard.toLowerCaseInternal(expectedOrig);
        }
        
        this.matchSet = matchSet;

        // With no expected line there is no wildcard definition to parse, so '*' stays the
        // wildcard.
        if (expectedOrig == null) return;

        wildCardChar = '*'; //default case
        // This has to run after expectedStringInternal is set, because it deletes the definition
        // from that builder.
        processWildCardDefinition(expectedOrig);
    }
    
    /**
     * Pairs captured and expected lines starting from the front (index 0) of both arrays.
     * The resulting array is as long as the longer array, at least one(1) element.
     */
    static LinePairMatch[] createLinePairMatchArrayStartsWithForm(StringBuffer[] capturedArr, StringBuffer[] expectedArr,  MatchConditionSet matchSet)
    {
        int capturedLen = capturedArr == null ? 0 : capturedArr.length;
        int expectedLen = expectedArr == null ? 0 : expectedArr.length;

        int biggestArrLen = capturedLen;

        if (expectedLen > biggestArrLen)
        {
            biggestArrLen = expectedLen;
        }

        // With both arrays empty or null there is still one pair of two nulls, and that pair
        // matches.
        if (biggestArrLen == 0)
        {
            biggestArrLen = 1; // force case to have one(1) element to accomidate
        }

        LinePairMatch[] linePairMatchArr = new LinePairMatch[biggestArrLen];

        StringBuilder sbCaptured;
        StringBuilder sbExpected;
        for (int i = 0; i < biggestArrLen; i++)
        {
            if ( i >= capturedLen )
            {
                sbCaptured = null;                    
            }
            else
            {
                // Only the expected entries are checked for null. A null captured entry inside the
                // array is passed on to the StringBuilder constructor.
                sbCaptured = new StringBuilder(capturedArr[i]);
            }
            
            if ( i >= expectedLen )
            {
                sbExpected = null;                    
            }
            else if ( expectedArr[i] == null )
            {
                sbExpected = null;                    
            }
            else
            {
                sbExpected = new StringBuilder(expectedArr[i]);
            }
            
            linePairMatchArr[i] = new LinePairMatch(sbCaptured, sbExpected, matchSet);
        }

        return formatLinePair(linePairMatchArr);
    }

    /**
     * Pairs captured and expected lines starting from the end of both arrays.
     * The resulting array is as long as the longer array, at least one(1) element.
     */
    static LinePairMatch[] createLinePairMatchArrayEndsWithForm(StringBuffer[] capturedArr, StringBuffer[] expectedArr,  MatchConditionSet matchSet)
    {
        int capturedLen = capturedArr == null ? 0 : capturedArr.length;
        int expectedLen = expectedArr == null ? 0 : expectedArr.length;

        int biggestArrLen = capturedLen;

        if (expectedLen > biggestArrLen)
        {
            biggestArrLen = expectedLen;
        }

        if (biggestArrLen == 0)
        {
            biggestArrLen = 1; // force case to have one(1) element to accomidate
        }

        LinePairMatch[] linePairMatchArr = new LinePairMatch[biggestArrLen];

        // Counting backwards lines up the last lines. For example, 5 captured and 2 expected lines
        // pair expected 1 with captured 4, and pairs 0 to 2 get no expected line.
        int iCaptured = capturedLen-1;
        int iExpected = expectedLen-1;
        
        StringBuilder sbCaptured;
        StringBuilder sbExpected;
        for (int i = biggestArrLen -1; i > -1; i--)
        {
            if ( iCaptured < 0 )
            {
                sbCaptured = null;
            }
            else if (capturedArr[iCaptured] == null)
            {
               sbCaptured = null;
            }
            else
            {
                sbCaptured = new StringBuilder(capturedArr[iCaptured]);
            }
            
            
            if (iExpected < 0)
            {
               sbExpected = null;
            }
            else if ( expectedArr[iExpected] == null)
            {
               sbExpected = null;
            }
            else
            {
                sbExpected = new StringBuilder(expectedArr[iExpected]);
            }
 
            linePairMatchArr[i] = new LinePairMatch(sbCaptured, sbExpected, matchSet);
            
             // These go negative once the shorter array runs out, and from then on the slots are
             // null.
             --iCaptured; // adjust for next indexing
            --iExpected; // adjust for next indexing
        }

        return formatLinePair(linePairMatchArr);
    }

    private static LinePairMatch[] formatLinePair(LinePairMatch[] linePairMatchArr)
    {
        int linePairArrLen = linePairMatchArr.length;

        // This is the width of the array length, not of the largest index. For example, 10 pairs
        // give width 2, so the numbers 0 to 9 print as " 0" to " 9".
        int formatterWidth = String.format("%s", linePairArrLen).length();

        for (int i = 0; i < linePairArrLen; i++)
        {
            LinePairMatch linePairMatchItem = linePairMatchArr[i];
            linePairMatchItem.lineNumFormatterWidth = formatterWidth;
            linePairMatchItem.lineNumber = i;
        }

        return linePairMatchArr;
    }

    boolean isMatchState()
    {
        return matchTestState == MatchTestResultStateEnum.IS_MATCH;
    }

    /**
     * Compare the two strings and set the results of comparison.
     * @return true if the string matches, else false.
     */
    boolean performMatch()
    {
        if (expectedStringInternal == null)
        {
            if (capturedString4Internal == null)
            {
                // match; both are equivalent (and also so happen to a null)
                 matchTestState = MatchTestResultStateEnum.IS_MATCH;
                 capturedIndicator = "  ";
                 expectedIndicator = "  ";
                 return isMatchState();
            }
            
            // When both forms allow a missing expected line, the captured lines left over past the
            // shorter list still count as matched.
            if (matchSet.isStartsOrEndsWithMatch() )
            {
                // StartsWith or EndsWith matching treats a missing expected line as a match
                matchTestState = MatchTestResultStateEnum.IS_MATCH;
                capturedIndicator = "  ";
                expectedIndicator = "  ";
            } 
            else
            {
                // "ff" flags the missing side. formatLine later prints "-" for it instead of the
                // text.
                matchTestState = MatchTestResultStateEnum.IS_NO_MATCH_NULL_CAP_OR_EXP;
                capturedIndicator = "  ";
                expectedIndicator = "ff";
            }
            return isMatchState();
        }
        
        if (capturedString4Internal == null)
        {
            matchTestState = MatchTestResultStateEnum.IS_NO_MATCH_NULL_CAP_OR_EXP;
            capturedIndicator = "ff";
            expectedIndicator = "  ";
            return isMatchState();
        }
        
        CaseSetting caseSensitivitySetting;
        if ( matchSet.containsConditionInSet(MatchConditions.CASE_SENSITIVE) )
        {
            caseSensitivitySetting = CaseSetting.SENSITIVE;
        }
        else
        {
            caseSensitivitySetting = CaseSetting.IGNORE;
        }
        
        WildcardMatchInternal wcMatch = new WildcardMatchInternal(expectedStringInternal, wildCardChar, caseSensitivitySetting);
        noMatchPositionPointer = wcMatch.isMatch(capturedString4Internal);
        
        // A result of -1 from the matcher means every character matched. Any other value is the
        // position of the first mismatch.
        matchTestState
            = (noMatchPositionPointer == -1) // indicates ALL match
            ? MatchTestResultStateEnum.IS_MATCH
            : MatchTestResultStateEnum.IS_NO_MATCH;
        
        if (!isMatchState())
        {
            capturedIndicator = "F ";
            expectedIndicator = "F ";
            return isMatchState();
        }
 
        capturedIndicator = "  ";
        expectedIndicator = "  ";
        return isMatchState();
    }
 
    /**
     * Create a series of string presentations of the pair item:
     * the captured line, a marker line on mismatch and the expected line unless matched.
     *
     * @return ArrayList of lines (without line delimiters) to report out to match criteria.
     */
    ArrayList<StringBuilder> compileReportForPair()
    {
        ArrayList<StringBuilder> linePairReport = new ArrayList<>();
        
        if ( capturedString4Internal != null)
        {
            // The report shows the original-case text, not the lower-cased copy. The pointer is
            // moved to follow the visible escape characters.
            StringEscapeCharsVisible nuCapStr = new StringEscapeCharsVisible( capturedStringOriginal, noMatchPositionPointer) ;
            capturedString4Internal = nuCapStr.newString;
            noMatchPositionPointer = nuCapStr.newPositionPointer;
        }
        else
        {
            // From here on these fields hold display text, not comparison text, so performMatch
            // must not run after this.
            capturedString4Internal = new StringBuilder("-");
        }
        
        if ( expectedStringInternal != null )
        {
            StringEscapeCharsVisible nuExpStr = new StringEscapeCharsVisible( expectedStringInternal, -1) ;
            expectedStringInternal = nuExpStr.newString;
        }
        else
        {
            expectedStringInternal = new StringBuilder("-");
        }
     
        System.gc();
        
        // On a match the pointer stays -1, so the marker is just "?". It is only printed for
        // IS_NO_MATCH.
        int positionPoint = noMatchPositionPointer;
        
        String positionSpacesStr = ""; 
        for ( int j = 0; j < positionPoint; j++)
        {
            positionSpacesStr += " "; 
        }
        
        positionSpacesStr += "?";
        
        markerStringInternal = new StringBuilder(positionSpacesStr); // marker pointing at the first mismatch
        
        String capdTypeHeader = "  cap:";
        
        // The header shows which wildcard character was in effect for the expected line.
        String expdTypeHeader = String.format("%c exp:", wildCardChar);
        StringBuilder capStr = formatLine(capdTypeHeader, capturedIndicator, capturedString4Internal, false);
        linePairReport.add( capStr );
 
        if (matchTestState == MatchTestResultStateEnum.IS_NO_MATCH)
        {
            String mrkdTypeHeader =  " mark:";
            StringBuilder mrkStr = formatLine(mrkdTypeHeader, "  ", markerStringInternal, true);
            linePairReport.add( mrkStr );
        }
 
        if (matchTestState != MatchTestResultStateEnum.IS_MATCH)
        {
            StringBuilder expStr = formatLine(expdTypeHeader, expectedIndicator, expectedStringInternal, false);
            linePairReport.add(expStr);
        }

        return linePairReport;
    }

    private StringBuilder formatLine(String prefixTypeHeaderString, String indicator, StringBuilder line, boolean isMarkerLine)
    {
        /*
          String.format("%%%sd", lineFormatterWidth);
                         '%%' is an escaped '%', '%s' is the inserted width and 'd' formats a number
         */
        String lineFormatter4I = String.format("%%%sd", lineNumFormatterWidth);
        String fixWidthLineNuberStr = String.format(lineFormatter4I, lineNumber);

        StringBuilder nuFormattedStr = new StringBuilder();
        
        String mark1 = "%s %s %s:";
        nuFormattedStr.append(String.format(mark1, fixWidthLineNuberStr, prefixTypeHeaderString, indicator));

        if (line == null)
        {
            return nuFormattedStr;
        }

        String mark2 = " [%s]";
        // Matched lines are shown in square brackets. Failed lines are shown in braces, and the
        // marker line gets only the opening brace.
        if (matchTestState == MatchTestResultStateEnum.IS_MATCH)
        {
            return nuFormattedStr.append(String.format(mark2, line));
        }

        String mark3 = " {%s";
        if (isMarkerLine)
        {
            return nuFormattedStr.append(String.format(mark3, line));
        }

        if ( (matchTestState == MatchTestResultStateEnum.IS_NO_MATCH_NULL_CAP_OR_EXP )
        && (indicator.equals("ff") ) )
        {
            return nuFormattedStr.append(String.format("-"));
        }

        String mark4 = " {%s}";
        return nuFormattedStr.append(String.format(mark4, line));
    }

    private void processWildCardDefinition(StringBuilder expectedString)
    {
        int strLen = expectedString.length();  
        // A definition is exactly 6 characters: >'c'<; at the front or ;>'c'< at the back, where c
        // is the wildcard.
        if ( strLen < 6 ) return;
        
        String differentWCPattern = expectedString.substring(0, 6);

        boolean definedAtFront;
        
        if ( differentWCPattern.startsWith(">'") )
        {
            definedAtFront = true;
        }
        else
        {
            // The front form is checked first. If both forms are present, only the one at the
            // front is used.
            differentWCPattern = expectedString.substring(expectedString.length() - 6);
            
            if ( differentWCPattern.startsWith( ";>'") )
            {
                definedAtFront = false;
            }
            else
            {
                return;
            }
        }
        
        String endPattern = definedAtFront ? "'<;" : "'<";
        if ( differentWCPattern.endsWith( endPattern ) )
        {
            /*
                The wildcard char is the one between the quotes of the 6 leading or trailing chars:
                index 2 at the front, index 3 at the back.
            */
            int wcIndex = definedAtFront ? 2 : 3; 
            wildCardChar = differentWCPattern.charAt(wcIndex);
            
            /* then delete the definition so as not to confuse the wildcard match logic.
             */

            int deleteStart = definedAtFront ? 0 : expectedString.length() - 6;
            int deleteEnd =  deleteStart + 6;
            // The indexes come from expectedOrig but the delete is applied to
            // expectedStringInternal. Both have the same length because lower-casing does not
            // change it.
            expectedStringInternal = expectedStringInternal.delete(deleteStart, deleteEnd);
        }
    }
}
