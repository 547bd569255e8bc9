/*
 * Declares two constants, with no fields or behavior of their own.
 */
package org.rennero.aid.console;

enum TerminalStateEnum {
	NOT_RUNNING_TERM,
	RUNNING_TERM,
	;
}
