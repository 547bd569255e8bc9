/*
 * Declares four constants, with no fields or behavior of their own.
 */
package org.rennero.aid.console;

enum StateMach {
	NOT_STARTED,
	STARTED,
	STARTED_AND_STOPPED,
	MAY_NOT_USE,
	;
}
