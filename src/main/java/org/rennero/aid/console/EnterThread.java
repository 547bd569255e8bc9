/*
 * Carries one terminal and its buffered text so that runEnterInternal can run as a thread body;
 * enter calls run directly, so the command executes on the caller's thread.
 */
package org.rennero.aid.console;

/**
 * Thread wrapper around CcTerminalRunOnly.runEnterInternal method.
 */
class EnterThread extends Thread 
{
    private CcTerminalRunOnly terminalRunOnly;
    private String typeTextBufferCopy;
        
    EnterThread(CcTerminalRunOnly terminalRunOnly, String typeTextBufferCopy)
    {
        this.terminalRunOnly = terminalRunOnly;
        this.typeTextBufferCopy = typeTextBufferCopy;
    }
    
    @Override
    public void run() 
    {
        terminalRunOnly.runEnterInternal(typeTextBufferCopy);
    }
   
}
