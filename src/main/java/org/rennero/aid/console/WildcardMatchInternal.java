package org.rennero.aid.console;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Matches a test string against a pattern where one chosen char stands for one or more chars.
 */
class WildcardMatchInternal {
	
	private char wildCardChar;
	private CaseSetting testWithCase = CaseSetting.SENSITIVE;
	
	private LinkedList<PatternMatchItem> patternList = new LinkedList<>();

	WildcardMatchInternal(
			StringBuilder pattern,
			char differentWildCard,
			CaseSetting testWithCase
			) {
		this.wildCardChar = differentWildCard;
		this.testWithCase = testWithCase;
		
		processPattern(pattern);
	}
	
	private void processPattern(StringBuilder pattern) {
		// An empty pattern becomes a null item, which matches only an empty test string.
		if (pattern.length() == 0) {
			new PatternMatchItem(null, this.patternList, this.testWithCase);
			return;
		}
		if (pattern.length() == 1) {
			String singleStr = pattern.toString();
			if (singleStr.charAt(0) == this.wildCardChar) {
				// if string length is one, then the case needed to be handled separately
				new PatternMatchItem(new StringBuilder(""), this.patternList, this.testWithCase);
				return;
			}
		}
		
		// split produces empty items for consecutive or leading wildcards
		ArrayList<StringBuilder> splitArr = splitStringBuilder(pattern);

		int splitArrLen = splitArr.size();
		for (int i=0; i<splitArrLen; i++) {
			StringBuilder str = splitArr.get(i);
			// an empty item after the first is added only as the last item, and only when the previous is no wildcard
			if (str.length() == 0 && i > 0) {
				// Keeps only one wildcard item in a row, and only at the end; e.g. "a**b" becomes
				// items "a" and "b".
				if (this.patternList.getLast().isWildcard() || i < (splitArr.size()-1)) {
					continue;
				}
			}
			new PatternMatchItem(str, this.patternList, this.testWithCase);
		}
		// A trailing wildcard gives no empty split item, so it is added here as an empty wildcard
		// item.
		if (pattern.charAt(pattern.length()-1) == this.wildCardChar) {
			// don't add a wildcard at the end, if already ends with a wildcard
			if ( ! this.patternList.getLast().isWildcard() ) {
				new PatternMatchItem(new StringBuilder(""), this.patternList, this.testWithCase);
			}
		}
		
		// Must come after all items are added, so that only the final item gets the LAST type.
		this.patternList.getLast().setAsPatternTypeLast();
	}
	
	
	private ArrayList<StringBuilder> splitStringBuilder(StringBuilder strBuilder) {
		ArrayList<StringBuilder> splitArr = new ArrayList<>();
		
		int lenStrBuilder = strBuilder.length();
		
		StringBuilder item4Split = new StringBuilder();
		char c=this.wildCardChar;
		for (int cI=0; cI<lenStrBuilder; cI++) {
			c = strBuilder.charAt(cI);
			if (c == this.wildCardChar) {
				splitArr.add(item4Split);
				item4Split = new StringBuilder(); // must be a new one
			} else {
				item4Split.append(c);
			}
		}
		// a trailing wildcard adds no empty item here
		if (c != this.wildCardChar) {
			splitArr.add(item4Split);
		}
		
		return splitArr;
	}
	
	// returns -1 on a match, otherwise the index of the mismatch in the escaped test string
	int isMatch(
			StringBuilder testString
			)
	{
		// Escaping first means the error index points into the escaped text, e.g. a newline counts
		// as two chars.
		testString = (new StringEscapeCharsVisible(testString, 0)).newString;
		if (this.testWithCase.isCaseIgnore()) {
			testString = StringBuilder4Wildcard.toLowerCaseInternal(testString);
		}
		StringBuilder4Wildcard stringBuild4WC;
		stringBuild4WC = new StringBuilder4Wildcard(testString);
		
		for (PatternMatchItem pattMatchitem : this.patternList) {
			pattMatchitem.findPatternMatch(stringBuild4WC);
			// Stops at the first failing item, as later items depend on its endIndex.
			if ( ! pattMatchitem.isMatchOkay()) {
				return pattMatchitem.getMismatchIndex4ErrorPoint();  // single not matched
			}
		}
		
		return -1;  // matched all
	}
}
