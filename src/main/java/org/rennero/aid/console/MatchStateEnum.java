package org.rennero.aid.console;

/**
 * Indicates condition at the time of comparing two string arrays.
 */
enum MatchStateEnum
{
    /**
     * Result states for comparing two string arrays.
     */
    NOT_USED,
    MATCHED_FULL,
    MATCH_NO,
    MATCH_PORTION_ONLY, // only part match of all string in array
    MATCH_PORTION_TEST_FULLY; // up to a number of test, the match is to complete item.
}
