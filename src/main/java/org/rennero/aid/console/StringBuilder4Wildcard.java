/*
 * Wraps a StringBuilder, held by reference, and offers searches and exact char-by-char comparisons
 * on it; any case folding must be applied beforehand with toLowerCaseInternal.
 */
package org.rennero.aid.console;

class StringBuilder4Wildcard {
	StringBuilder buffer;
	
	StringBuilder4Wildcard (StringBuilder in) {
		this.buffer = in;
	}
	
	/**
	 * Returns a new builder with each char lowercased one for one, so the length is kept; null
	 * gives null.
	 */
	public final static StringBuilder toLowerCaseInternal(StringBuilder someObject) {
		if (someObject == null) {
			return null;
		}
		int len = someObject.length();
		StringBuilder strBuilder = new StringBuilder();
		for (int i=0; i<len; i++) {
			strBuilder.append(Character.toLowerCase(someObject.charAt(i)));
		}
		return strBuilder;
	}
	
	/**
	 * @param find text to look for
	 * @param fromIndex - index to start the search from
	 * @return index of the first occurrence, or -1 if not found
	 */
	int indexOf(StringBuilder find, int fromIndex) {
		return this.buffer.indexOf(find.toString(), fromIndex);
	}
	int indexOf(String find, int fromIndex) {
		return this.buffer.indexOf(find, fromIndex);
	}
	int lastIndexOf(StringBuilder find, int fromIndex) {
		return this.buffer.lastIndexOf(find.toString(), fromIndex);
	}
	
	char charAt(int index) {
		return this.buffer.charAt(index);
	}
	
	boolean startsWith(StringBuilder prefix) {
		int len = prefix.length();
		// Checked first so charAt stays in range; an empty prefix returns true.
		if (this.buffer.length() < len) {
			return false;
		}
		
		for (int i=0; i<len; i++) {
			if (this.buffer.charAt(i) == prefix.charAt(i)) {
			} else {
				return false;
			}
		}
		return true;
	}
	
	boolean endsWith(StringBuilder suffix) {
		int len = suffix.length();
		int buffLen = this.buffer.length();
		// May be negative when the suffix is longer, but is used only after the length check; for
		// "abcde" and "de" it is 3.
		int startBuffIdx = buffLen - len;
		if (buffLen < len) {
			return false;
		}
		
		int j=0; // index for suffix char
		for (int i=startBuffIdx; i<buffLen; i++) {
			char cI = this.buffer.charAt(i);
			char cJ = suffix.charAt(j);
			if (cI == cJ) {
			} else {
				return false;
			}
			j++;
		}
		return true;
	}
	
	int length() {
		return this.buffer.length();
	}
}
