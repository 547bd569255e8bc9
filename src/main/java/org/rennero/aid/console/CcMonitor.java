/*
 * Holds a monitor string and its length, cached once at construction.
 */
package org.rennero.aid.console;

class CcMonitor {

    String monitorString;
    int monitorStringLength;
    
    CcMonitor(String monitorString) {
        this.monitorString = monitorString;
        this.monitorStringLength = monitorString.length();
    }
}
