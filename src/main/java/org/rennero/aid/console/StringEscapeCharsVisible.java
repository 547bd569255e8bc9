package org.rennero.aid.console;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes control chars printable and shifts a position so it points to the same char in the escaped
 * text.
 */
class StringEscapeCharsVisible {
	// string with control characters made visible as escapes
	StringBuilder newString;
	int newPositionPointer;
	
	private static final ConcurrentHashMap<Integer, String> CONTROL_CONVERT_HASH = new ConcurrentHashMap<Integer, String>();
	
	static {
		// format the value, instead of explicitly saving on the strings
		for (int i=0; i<0x20; i++) {
			// Covers all chars below 0x20; the short escapes set below replace some of these
			// entries.
			CONTROL_CONVERT_HASH.put(i, String.format("\\u%04x", i));
		}
		CONTROL_CONVERT_HASH.put(0x7f, String.format("\\u%04x", 0x7f));  // delete character
		
		int A_LINEFEED=0xa;
		CONTROL_CONVERT_HASH.put(A_LINEFEED, "\\n");
		int A_RETURN=0x0d;
		CONTROL_CONVERT_HASH.put(A_RETURN, "\\r");
		int A_TAB=0x09;
		CONTROL_CONVERT_HASH.put(A_TAB, "\\t");
		int A_BACKSPACE=0x8;
		CONTROL_CONVERT_HASH.put(A_BACKSPACE, "\\b");
		
		int A_FORMFEED=0x0c;
		CONTROL_CONVERT_HASH.put(A_FORMFEED, "\\f"); 
		
	}
	
	StringEscapeCharsVisible(StringBuilder originalString, int positionPointer) {
		
		StringBuilder newStringBuf = new StringBuilder();
		
		this.newPositionPointer = positionPointer;
		
		int lenOrigStr = originalString.length();
		
		int origPositionCounter = 0; // position on the original string, corresponding to newPositionPointer
		
		for (int cI=0; cI<lenOrigStr; cI++) {
			char c = originalString.charAt(cI);
			// Chars 0x20 and above, except 0x7f, are kept as they are; every other char has an
			// entry in the map.
			if ((c >= 0x20   
					&& c != 0x7f  // not allowing delete character
					)) {
				newStringBuf.append(String.format("%s", c));
			} else { 
				String uniValueStr = CONTROL_CONVERT_HASH.get((int)c);
				newStringBuf.append(String.format("%s", uniValueStr));
				
				// Only escapes at or before the pointer shift it; e.g. a tab at index 0 with
				// pointer 3 moves it to 4.
				if (origPositionCounter <= positionPointer) {
					// shift the pointer by the extra characters of the escape, up to the pointer only
					this.newPositionPointer += uniValueStr.length() - 1;
				}
			}
			origPositionCounter++;
		}
		
		this.newString = newStringBuf;
	}
}
