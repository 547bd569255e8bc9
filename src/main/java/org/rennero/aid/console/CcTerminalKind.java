/*
 * Selects which command set a terminal launches, interactive or run-and-exit.
 */
package org.rennero.aid.console;

enum CcTerminalKind {
    INTERACTIVE, RUN_ONLY;
}
