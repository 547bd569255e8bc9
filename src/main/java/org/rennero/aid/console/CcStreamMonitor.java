package org.rennero.aid.console;

import java.io.PrintStream;

/**
 * Records output only between a start string and a stop string, matched byte by byte as output is
 * written.
 */
class CcStreamMonitor extends CcStreamController {

    private boolean monitoringSet;
    private boolean recordingOn;
    private String monitor4String;
    private int monitorStrLength;
    private int monitorCharIdx = 0;
    private char monitor4Char ;
    private CcMonitor startMonitorWhen;
    private CcMonitor stopMonitorWhen;
    
    CcStreamMonitor( PrintStream originalStream, CcMonitor startMonitorWhenObj, CcMonitor stopMonitorWhenObj ) {
        super( originalStream );
        
        monitoringSet = false;
        recordingOn = false;
        startMonitorWhen = null;
        stopMonitorWhen = null;
        
        
        // With a start string, matching looks for it first and switches to the stop string, if
        // any, after it is found.
        if ( startMonitorWhenObj != null) {
            /*
             * A start string is set: recording is on hold until the start string is encountered.
             */
            monitoringSet = true;
            recordingOn = false;
            startMonitorWhen = startMonitorWhenObj;
            stopMonitorWhen = stopMonitorWhenObj;
            setMonitorOptimizedVariablesInit( startMonitorWhen );
        }
        else if ( stopMonitorWhenObj != null){
            /*
             * Only a stop string is set: record right away until the stop string is encountered.
             */
            recordingOn = true;
            monitoringSet = true;
            startMonitorWhen = null;
            stopMonitorWhen = stopMonitorWhenObj;
            setMonitorOptimizedVariablesInit( stopMonitorWhen );
        }
        //Otherwise no monitoring is set and nothing is recorded.
    }

    /**
     * Output always reaches the console; it goes into the capture only while recording is on.
     */
    public void write( final int b ) {

        //part of capture session. Not part of a monitoring session
        if ( recordingOn ) {
            
            // The controller's write also echoes to the original stream, so the byte is not
            // printed twice.
            super.write( b );
            
        /*
         * Not part of a capture session. Regardless, go ahead and pass on as normal.
         * Doesn't matter if it's part of a monitoring session.
         */
        }else {
            originalStream.write( b );
        }
        
        /*
         * If no monitoring is required, just return.
         */
        if ( monitoringSet == false ) {
            return;
        }
        
        /*
         * If here, startWhen() or stopWhen() has been invoked.
         * Runs after adding to monitored collector, if necessary.
         * 
         * If not matching, reset index and char to starting point, then return.
         */
        if ( (char) b != monitor4Char ) {
            
            //wrong char & index == 0, continue;
            if ( monitorCharIdx == 0 ) {
                
                return;
            }
            
            //wrong char & index != 0, reset index and char to starting point; return unless the
            //char itself begins the monitor string.
            monitorCharIdx = 0;
            monitor4Char = monitor4String.charAt( monitorCharIdx );
            if ( (char) b != monitor4Char ) {
                return;
            }
        }
        
        /*
         *  If here, char matched. Increment index to point to the next 'monitor4char'
         */
        monitorCharIdx++;
        
        /*
         * If char idx is not yet at the end of 'monitor4String', set to next point, then return.
         */
        if ( monitorCharIdx != monitorStrLength ) {
            
            //if here, char match, word continuation not complete.
            monitor4Char = monitor4String.charAt( monitorCharIdx );
            return;
        }
        
        /*
         * If here, matched to the end of 'monitor4String.
         */
        
        /*
         * Start string matched: turn recording on, including the start string itself.
         */
        if ( startMonitorWhen != null ) {
            
            recordingOn = true;
            // By now the start string's bytes went only to the console, so it is added here to
            // make the capture include it.
            strBuilderCapture.append( monitor4String );
            
            if ( stopMonitorWhen == null ) {
                
                //Simply done. Turn off monitoring
                monitoringSet = false;   
            }else {
                
                //Turn off start monitoring.
                startMonitorWhen = null;

                //Now, continue and search for stop string.
                setMonitorOptimizedVariablesInit( stopMonitorWhen );
            }
            
        /*
         * Stop string matched: end monitoring and recording.
         */
        }else {
            // The stop string's bytes were already recorded, so captured text ends with it.
            monitoringSet = false;
            recordingOn = false;
        }
    }

    private void setMonitorOptimizedVariablesInit( CcMonitor monitor ) {
        monitor4String = monitor.monitorString;
        monitorStrLength = monitor.monitorStringLength;
        monitorCharIdx = 0;
        // An empty monitor string throws here, so start and stop strings must be non-empty.
        monitor4Char = monitor4String.charAt( monitorCharIdx );
    }
}
