package org.rennero.aid.console;

/** 
 * Setting for OS specific stuff.
 */
enum OsType
{
    WINDOWS,
    UNIX,
    LINUX,
    MAC,
    OTHER,
    /**
     * With this type, no terminal command prefix is added before the typed arguments.
     */
    NO_VIRTUAL_TERMINAL;  // no terminal is used; the command is run directly
}
