package org.rennero.aid.console;

/**
 * Currently:
<li>Case sensitivity.</li>
<li>StartsWith</li>
<li>EndsWith</li>
 */
enum MatchConditions
{
    /**
     * Without this condition both sides are lower-cased before comparing.
     */
    CASE_SENSITIVE,
    STARTS_WITH,
    ENDS_WITH
}
