package org.rennero.aid.console;

import java.util.LinkedList;

/**
 * One segment of a wildcard pattern, split at the wildcard char; items chain through the shared
 * list and each continues from the previous item's endIndex.
 */
class PatternMatchItem {
	
	private enum PatternTypeEnum {
		FIRST,
		MIDDLE,
		LAST,
		;
	}
	
	/**
	 * Shared by all items of one pattern; an item's own index in it is fixed at construction.
	 */
	LinkedList<PatternMatchItem> linkedList;
	
	private PatternTypeEnum patternType = PatternTypeEnum.MIDDLE;
	
	private int indexInList;
	private StringBuilder pattern;
	private int patternLen;
	
	private MatchStateEnum patternState = MatchStateEnum.NOT_USED;
	
	private int startIndex = -9999999;  // bad value .. if used
	int endIndex = -9999999;  // bad value .. use as points of pattern match... or not used value.
	
	private StringBuilder4Wildcard testString;

	PatternMatchItem(StringBuilder pattern, LinkedList<PatternMatchItem> linkedList ,CaseSetting testWithCase) {
		this.linkedList = linkedList;
		// The position is taken before this item is appended, so it equals the index it gets at
		// the end of this constructor.
		this.indexInList = linkedList.size(); // next after the previously added
		
		if (this.indexInList == 0) {
			this.patternType = PatternTypeEnum.FIRST;
		}
		
		// null pattern stands for an empty pattern
		if (pattern == null ) {
			this.pattern = null;
			// With a null pattern, isWildcard would throw, so only the FIRST path, which checks
			// for null first, may see this item.
			this.patternLen = -1;
		} else {
			if (testWithCase.isCaseIgnore()) {
				this.pattern = StringBuilder4Wildcard.toLowerCaseInternal(pattern) ;
			} else {
				this.pattern = pattern;
			}
			// Length of the given pattern, before any lower casing; the lower cased copy has the
			// same char count.
			this.patternLen = pattern.length();
		}
		
		this.linkedList.addLast(this);
	}
	
	// marks this item as the last pattern, unless it is the only one
	void setAsPatternTypeLast() {
		// A single item stays FIRST, so the first-pattern rules, which check the list size, keep
		// handling it.
		if (this.indexInList == 0) { 
			return; 
		}
		this.patternType = PatternTypeEnum.LAST;
	}
	
	// if match was totally okay
	boolean isMatchOkay() {
		return this.patternState == MatchStateEnum.MATCHED_FULL;
	}
	
	// to know a good place within the test string to show the error
	// throws if this item was never used for matching
	int getMismatchIndex4ErrorPoint() {
		// index would be very low if something is wrong
		int returnValue = -99999;
		// For a failed match, endIndex holds the error point in the test string.
		switch (this.patternState)
		{
		case MATCHED_FULL:
			returnValue = -1;
			break;
		case MATCH_NO: 
			returnValue = this.endIndex;
			break;
		case MATCH_PORTION_ONLY:
			returnValue = this.endIndex;
			break;
		case MATCH_PORTION_TEST_FULLY:
			returnValue = this.endIndex;
			break;
		case NOT_USED:
			// Reaching this means isMatch asked for an error point of an item that was never
			// matched.
			throw new RuntimeException("oops CC code");
		default:
			break;
		}
		
		return returnValue;
	}
	
	boolean isWildcard() {  // an empty pattern is a wildcard
		return this.pattern.length() == 0;
	}
	
	private int startMatchFromBasedOnPrevious() {
		if (this.patternType == PatternTypeEnum.FIRST) {
			// A leading wildcard ends at 1, so the next segment is searched from index 1 on, as
			// the wildcard must cover at least one char.
			return this.isWildcard() ? 1 : 0; 
		} else {
			// Uses the end of the previous item, so items must be matched in list order.
			return this.linkedList.get(this.indexInList -1).endIndex;
		}
	}
	
	void findPatternMatch(StringBuilder4Wildcard testStringBuf) {
		this.testString = testStringBuf;
		
		switch (this.patternType){
		case FIRST: 
			findMatch4FirstPattern();
			break;
		case LAST:
			findMatch4LastPattern();
			break;
		case MIDDLE:
			findMatch4AMidPattern();
			break;
		default:
			break;
		}
	}
	
	
	private void findMatch4FirstPattern() {

		if (this.pattern == null) {
			this.startIndex = 0;
			this.endIndex = 0;
			if (this.testString.length() == 0) {
				this.patternState = MatchStateEnum.MATCHED_FULL;
			} else {
				this.patternState = MatchStateEnum.MATCH_NO;
			}
			return;
		}
		
		// wildcard in first, indicates that skip first and less strict checking
		if (this.isWildcard()) {
			this.startIndex = 0;
			// if the wildcard is the only pattern, it reaches the end of the test string
			// otherwise the position right after char 1
			if (this.linkedList.size() == 1) {
				this.endIndex = this.testString.length();
			} else {
				// Ending at 1 makes the next segment start after at least one char.
				this.endIndex = 1;
			}
			this.patternState = MatchStateEnum.MATCHED_FULL;
			return;
		}
		
		if (this.testString.startsWith(this.pattern)) {
			this.startIndex = 0;
			this.endIndex = this.pattern.length();
			
			// a single pattern must cover the whole test string
			if (this.linkedList.size() == 1) {
				if (this.endIndex == this.testString.length()) {
					this.patternState = MatchStateEnum.MATCHED_FULL;
				} else {
					this.patternState = MatchStateEnum.MATCH_NO;
					return;
				}
			} else {
				this.patternState = MatchStateEnum.MATCHED_FULL;
			}
		} else {
			this.startIndex = 0;
			this.endIndex = 0;
			// collect info for error identification and/or reporting
			findPortionMatch(this.endIndex);
			// overwrite whatever was assigned in method
			this.patternState = MatchStateEnum.MATCH_NO;
			return;
		}
	}
	
	private void findMatch4AMidPattern() {
		if (this.isWildcard()) {
			throw new CcRuntimeException("coding error, middle wildcard does not happen");
		} else {
			int indexFind = this.testString.indexOf(this.pattern, this.startMatchFromBasedOnPrevious());
			if (indexFind == -1) {
				// On failure findFirstLetterMatch leaves a non MATCHED_FULL state, so isMatch
				// stops at this item.
				if (findFirstLetterMatch()) {
					// points set inside the method call above
				} else {
					// record the point of fail
					this.endIndex = this.testString.length();
				}
				return;
			}
			this.startIndex = indexFind;
			this.endIndex = indexFind + this.pattern.length();
			this.patternState = MatchStateEnum.MATCHED_FULL;
		}
	}
	
	
	private void findMatch4LastPattern() {

		PatternMatchItem previousItem = this.linkedList.get(this.indexInList-1);
		
		if (this.isWildcard()) {
			// A trailing wildcard needs at least one char left after the previous item; e.g. "ab*"
			// on "ab" fails at 2.
			if (this.testString.length() != previousItem.endIndex) {
				this.patternState = MatchStateEnum.MATCHED_FULL;
				this.endIndex = -1; // indicates no error of mismatch
				return;
			} else {
				this.patternState = MatchStateEnum.MATCH_NO;
				this.endIndex = previousItem.endIndex;
				return;
			}
		}
		
		if (this.testString.endsWith(this.pattern)) {
			this.startIndex = this.testString.length() - this.pattern.length();
			// endIndex is read only on a failed match, as its error point.
			this.endIndex = 1;
			// verify that start of this pattern is not already consumed
			if (this.startIndex >= this.startMatchFromBasedOnPrevious()) {
				this.patternState = MatchStateEnum.MATCHED_FULL;
			} else {
				this.patternState = MatchStateEnum.MATCH_NO;
				this.endIndex = this.startMatchFromBasedOnPrevious();
			}
			return;
		}

		// look for a partial match of the pattern, for error reporting
		findFirstLetterMatch();
		
		// without a partial match, the error point is set to the end of the test string
		if (this.patternState == MatchStateEnum.MATCH_PORTION_ONLY
				|| this.patternState == MatchStateEnum.MATCH_PORTION_TEST_FULLY
				) {
		} else {
			this.patternState = MatchStateEnum.MATCH_NO;
			this.endIndex = this.testString.length();
		}
	}
	
	private boolean findFirstLetterMatch() {
		// start looking for the first char from the potential start
		int startIndexToFind1stChar = this.startMatchFromBasedOnPrevious();
		
		// Throws if the pattern is empty; callers reach this only with non wildcard items.
		String fwd1stLetter = this.pattern.substring(0, 1);
		
		int firstLetterIdx = this.testString.indexOf(fwd1stLetter, startIndexToFind1stChar);
		// if no first char match at all, then leave it, as no matches in test string
		if (firstLetterIdx == -1) {
			this.patternState = MatchStateEnum.MATCH_NO;
			this.endIndex = startIndexToFind1stChar;
			return false;
		}
		this.findPortionMatch(firstLetterIdx);
		return true;
	}
	
	// compares the pattern against the test string from firstLetterIdx on;
	// endIndex gets the first mismatching position, or the end of the pattern if all fits
	private void findPortionMatch(
			int firstLetterIdx
			) {
		int i = firstLetterIdx;
		int endIndexNFirst = i + this.patternLen;
		// A test string shorter than the pattern stops the loop here with a partial match instead
		// of reading past the end.
		int testStringBound = this.testString.length() - 1;
		for (int j=0; i<endIndexNFirst; i++, j++) {
			char cJ = this.pattern.charAt(j);
			if (i>testStringBound) {
				// test string ended before the pattern
				this.startIndex = firstLetterIdx;
				this.endIndex = i;
				this.patternState = MatchStateEnum.MATCH_PORTION_ONLY;
				return;
			} else {
				char cI = this.testString.charAt(i);
				if (cI != cJ) {
					this.startIndex = firstLetterIdx;
					this.endIndex = i;
					this.patternState = MatchStateEnum.MATCH_PORTION_ONLY;
					return;
				}
			}
		}
		this.patternState = MatchStateEnum.MATCH_PORTION_TEST_FULLY;
		this.endIndex = endIndexNFirst;
	}
}
