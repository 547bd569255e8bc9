/*
 * Tests what a CcCapture offers once its lines are captured: wildcard matches, checks and
 * extraction within a line, line filters and snapshots. Each test fills the data field through
 * captured(), which records prints to System.err, so System.out stays free for out to capture what
 * data prints. releaseCaptures calls cleanupOnExit on both fields after each test; it is needed
 * because captured() builds a new CcCapture of System.err, and a stream still held refuses a
 * second one.
 */
package org.rennero.aid.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Matching, checking within a line, filtering, searching and snapshots of captured lines.
 */
public class CcInspectTest {

    private CcCapture data;
    private CcCapture out;

    @After
    public void releaseCaptures() {
        if (data != null) {
            data.cleanupOnExit();
        }
        if (out != null) {
            out.cleanupOnExit();
        }
    }

    /** Captures the given lines printed to System.err, so System.out stays free for prints. */
    private CcCapture captured(String... lines) {
        // Called once per test; a second call before cleanup would be refused because System.err
        // is still held.
        data = new CcCapture(System.err);
        data.startCapture();
        for (String line : lines) {
            System.err.println(line);
        }
        data.stopCapture();
        return data;
    }

    @Test
    public void matchesWithWildcards() {
        captured("Alpha one", "beta two", "gamma three");
        // A star stands for any text, so Alpha* and *two match by prefix and suffix; matchExact
        // needs one pattern per line, in order, three for three here.
        assertTrue(data.asOrdered("Alpha*", "*two", "gamma three").matchExact());
        // matchStartsWith lets two patterns match the first two of three lines.
        assertTrue(data.asOrdered("Alpha one", "b*").matchStartsWith());
        assertTrue(data.asOrdered("*two", "gamma three").matchEndsWith());
        // After the >'#'< prefix and semicolon, Al#ne still matches Alpha one, so # spans pha o as
        // a wildcard would.
        assertTrue(data.asOrdered(">'#'<;Al#ne", "beta t*").matchStartsWith());
        // asCaseIgnore makes the same upper-case patterns match the mixed-case lines.
        assertTrue(data.asCaseIgnore().asOrdered("ALPHA ONE", "BETA*", "*THREE").matchExact());
    }

    @Test
    public void failedMatchReports() {
        captured("one", "two");
        // With suppression on, a failed match returns false and leaves its report in
        // getLastErrorMessage instead of throwing.
        data.setReportSuppressAssertionError(true);
        assertFalse(data.asOrdered("one", "tw0").matchExact());
        String report = data.getLastErrorMessage();
        // The report shows a matching line in square brackets and the mismatching line and pattern
        // in braces.
        assertTrue(report, report.contains("FAILED match"));
        assertTrue(report, report.contains("[one]"));
        assertTrue(report, report.contains("{two}"));
        assertTrue(report, report.contains("{tw0}"));

        // Reporting fails only drops the matching line [one] from the report.
        data.setReportFailsOnly(true);
        assertFalse(data.asOrdered("one", "tw0").matchExact());
        assertFalse(data.getLastErrorMessage(), data.getLastErrorMessage().contains("[one]"));

        data.setReportSuppressAssertionError(false);
        AssertionError thrown = null;
        try {
            // One pattern against two lines fails matchExact, and the thrown report names the
            // unmatched line two.
            data.asOrdered("one").matchExact();
        } catch (AssertionError e) {
            thrown = e;
        }
        assertNotNull(thrown);
        assertTrue(thrown.getMessage(), thrown.getMessage().contains("{two}"));
    }

    @Test
    public void checksAndExtractsWithinALine() {
        captured("user=bob id=42 end");
        assertTrue(data.asOrdered("user", "id=", "end").checkLineNContains(0));
        // In user=bob id=42 end, id=42 runs from index 9 through 13, so it fits the range 9 to 14.
        assertTrue(data.asOrdered("id=42").checkLineNContains(0, 9, 14));

        data.setReportSuppressAssertionError(true);
        // Both items are present, but in the wrong order.
        assertFalse(data.asOrdered("id=", "user").checkLineNContains(0));
        // Searching from index 1 misses user, which starts at 0.
        assertFalse(data.asOrdered("user").checkLineNContains(0, 1));
        // end starts at index 15, beyond the range 9 to 14.
        assertFalse(data.asOrdered("end").checkLineNContains(0, 9, 14));

        // The text between id= and the next space is 42.
        assertEquals("42", data.extractFromLineN(0, "id=", " "));
        // A null end string takes the rest of the line.
        assertEquals("bob id=42 end", data.extractFromLineN(0, "user=", null));
    }

    @Test
    public void anyOrderFindsAnItemAtTheLineStart() {
        captured("second line ERROR id=77; done");
        // With any order, ERROR may follow second and the check still passes.
        assertTrue(data.asOrderAny("ERROR", "second").checkLineNContains(0));
    }

    @Test
    public void filtersAndSearches() {
        captured("start", "a ERROR 1", "b ok", "c ERROR 2");
        // Line numbers are zero-based indexes into the captured lines.
        assertArrayEquals(new int[] {1, 3}, data.asOrdered("ERROR").findLineNumsWith());
        assertArrayEquals(new int[] {0, 2}, data.asOrdered("ERROR").findLineNumsNotWith());

        data.asOrdered("ERROR").filterLinesWith();
        data.asOrdered("2").filterLinesNotWith();
        assertTrue(data.isFilterSetOn());
        assertArrayEquals(new int[] {1}, data.getLineNumsOfFilterSet());
        assertArrayEquals(new String[] {"a ERROR 1"}, data.getFilterSetLines());
        // Searching sees only the filter set while it is on.
        assertArrayEquals(new int[] {1}, data.asOrdered("ERROR").findLineNumsWith());

        out = new CcCapture(System.out);
        out.startCapture();
        data.printFilterSetLines();
        data.filterSetOffTemp();
        data.printFilterSetLines();
        out.stopCapture();
        // Each print writes two lines besides the lines printed: one line plus two with the filter
        // on, then all four plus two after filterSetOffTemp.
        assertEquals(3 + 6, out.getAllLines().length);
        assertEquals("a ERROR 1", out.getLineN(1));

        assertArrayEquals(new int[] {1, 3}, data.asOrdered("ERROR").findLineNumsWith());
        data.filterSetOn();
        // filterSetOn brings back the earlier set without filtering again.
        assertArrayEquals(new int[] {1}, data.asOrdered("ERROR").findLineNumsWith());

        data.filterSetClearAll();
        assertFalse(data.isFilterSetOn());
        // With no filter set, every line number is listed.
        assertArrayEquals(new int[] {0, 1, 2, 3}, data.getLineNumsOfFilterSet());
    }

    @Test
    public void matchWithFiltersAppliedSeesOnlyTheFilterSet() {
        captured("start", "a ERROR 1", "b ok", "c ERROR 2");
        data.asOrdered("ERROR").filterLinesWith();
        // asFiltersApplies makes the match see only the two ERROR lines, while asFiltersIgnore
        // sees all four.
        assertTrue(data.asFiltersApplies().asOrdered("a ERROR 1", "c ERROR 2").matchExact());
        assertTrue(data.asFiltersIgnore().asOrdered("start", "a*", "b ok", "c*").matchExact());
        data.filterSetOffTemp();
        // With the filter set off, asFiltersApplies sees every line.
        assertTrue(data.asFiltersApplies().asOrdered("start", "a*", "b ok", "c*").matchExact());
    }

    @Test
    public void snapshotsOutliveTheirCapture() {
        captured("a ERROR 1", "b ok");
        data.asOrdered("ERROR").filterLinesWith();
        CcSnapshot all = data.snapshotAll();
        CcSnapshot errors = data.snapshotFilterSet();
        // The snapshots keep their lines after the capture is cleaned up, the second holding only
        // the filtered line.
        data.cleanupOnExit();

        assertArrayEquals(new String[] {"a ERROR 1", "b ok"}, all.getAllLines());
        assertEquals("b ok", all.getLineN(1));
        assertTrue(errors.asOrdered("a ERROR*").matchExact());
        assertTrue(all.asOrdered("a*", "b ok").matchExact());
    }
}
