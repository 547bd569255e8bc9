package org.rennero.aid.console;

import java.util.ArrayList;

/**
 * One line of text with a flag that a filter can clear to exclude it.
 */
final class StringCc {

	StringBuffer lineSbuff;
	boolean filterInclude = true;
	
	StringCc(String inString) {
		lineSbuff = new StringBuffer(inString);
	}
	
	void clearFilter() {
		this.filterInclude = true;
	}
	
	static StringBuffer[] makeStringBufferArr(boolean filterOn, FilterSetting filterSetting, StringCc[] arraySource) {
		boolean filterSet = filterSetting == FilterSetting.FILTERS_APPLY;
		
		ArrayList<StringBuffer> filterStrArr = new ArrayList<StringBuffer>(10);
		for (StringCc ccStr : arraySource) {
			// A line is left out only when filters apply, filtering is on and the line is not in
			// the filter set.
			boolean andFilterSet = filterSet && !ccStr.filterInclude && filterOn;
			if (! andFilterSet) {
				filterStrArr.add(ccStr.lineSbuff);
			}
		}
		
		// Keeps the source order; the result is empty if every line is filtered out.
		return filterStrArr.toArray(new StringBuffer[filterStrArr.size()]);
	}
}
