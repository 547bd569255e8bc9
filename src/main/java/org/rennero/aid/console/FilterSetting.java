package org.rennero.aid.console;

/** 
 * Whether filters are applied.
 */
enum FilterSetting
{
    /**
     * Only the two values are defined, applying filters or not.
     */
    FILTERS_APPLY,
    FILTERS_OFF;
}
