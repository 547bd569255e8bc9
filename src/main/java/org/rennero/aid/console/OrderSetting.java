package org.rennero.aid.console;

/** 
 * Setting for whether strings are matched in order or in any order.
 */
enum OrderSetting
{
    /**
     * Choice between in-order and any-order matching.
     */
    IN_ORDER,
    ANY_ORDER
}
