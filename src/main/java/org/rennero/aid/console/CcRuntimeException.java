/*
 * Builds a runtime exception whose stack trace keeps only frames from classes outside this class's
 * package, so the trace starts in the calling code. Each constructor hands its arguments to
 * RuntimeException first and then rewrites the filled-in trace through one static helper.
 */
package org.rennero.aid.console;

import java.util.ArrayList;

public final class CcRuntimeException extends RuntimeException {
    
    public CcRuntimeException(String message) {
        super(message);
        modifyException2ExcludeSelf();
    }
    public CcRuntimeException(String message, Throwable cause) {
        super(message, cause);
        modifyException2ExcludeSelf();
    }
    
    public CcRuntimeException() {
        modifyException2ExcludeSelf();
    }
    public CcRuntimeException(Throwable cause) {
        super(cause);
        modifyException2ExcludeSelf();
    }
    public CcRuntimeException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        modifyException2ExcludeSelf();
    }
    private void modifyException2ExcludeSelf() {

        StackTraceElement[] steArrModified = modifyStackTrace( getClass(), getStackTrace() );
        setStackTrace( steArrModified );
    }
    
    /**
     * Returns a new array of the frames whose class name does not start with the package name of
     * clz, in their original order; a frame from org.rennero.aid.console.CcCapture is dropped, one
     * from a test class in another package is kept.
     */
    static StackTraceElement[] modifyStackTrace( final Class<?> clz, final StackTraceElement[] steArr ) {
        final int lenSteArr = steArr.length;
        // An empty trace, as produced when writableStackTrace is false, is returned as is.
        if ( lenSteArr == 0 ) {
            return steArr;
        }
     
        final String myPackageName = clz.getPackage().getName();
        final ArrayList<StackTraceElement> steNuListArr = new ArrayList<>();
        
        for ( int i = 0; i < lenSteArr; i++ ) {

            final StackTraceElement steItem = steArr[i];
            final String stackPackageName = steItem.getClassName();
            
            if ( stackPackageName.startsWith( myPackageName ) == false) {
                steNuListArr.add( steItem );
            }
        }
        return steNuListArr.toArray( new StackTraceElement[steNuListArr.size()] );
    }
}
