/*
 * Stands in for System.out or System.err as a PrintStream that echoes each byte to the stream it
 * wraps and records the output as a list of per-line buffers. A byte equal to the last character
 * of the line separator closes the current line; flush also closes a non-empty partial line. close
 * puts the wrapped stream back and drops the captured data.
 */
package org.rennero.aid.console;

import java.io.PrintStream;
import java.util.ArrayList;

class CcStreamController extends PrintStream {

    private static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
    /**
     * Only the last separator char marks a line end, so both "\r\n" and "\n" end a line at '\n'.
     */
    static final char LINE_SEPARATOR_ENDCHAR = LINE_SEPARATOR.substring( LINE_SEPARATOR.length()-1 ).charAt( 0 );
    
    StringBuilder strBuilderCapture;
    ArrayList<StringBuilder> strBuilderCapturedByLineList;
    protected PrintStream originalStream;
    private int systemXxxOrdinal = -1;

    CcStreamController( final PrintStream originalStream ) {
        super( originalStream );
        strBuilderCapture = new StringBuilder();
        this.originalStream = originalStream;
        this.strBuilderCapturedByLineList = new ArrayList<>( 100 );
        setStreams();
    }

    /**
     * Replaces only a stream that is currently System.out or System.err; the ordinal 0 or 1 tells
     * close which one to restore and stays -1 otherwise.
     */
    private void setStreams() {
        if (originalStream == System.out) {
            systemXxxOrdinal = 0;
            System.setOut(this);
        }
        if (originalStream == System.err) {
            systemXxxOrdinal = 1;
            System.setErr(this);
        }
    }

    public void close() {
        if ( originalStream != null ) {
            if ( systemXxxOrdinal == 0 ) {
                System.setOut( originalStream );
            }
            if ( systemXxxOrdinal == 1 ) {
                System.setErr( originalStream );
            }
        }

        strBuilderCapture = null;
        originalStream = null;
        strBuilderCapturedByLineList.clear();
        System.gc();
    }

    public ArrayList<String> getCapturedConsoleFromBuffer() {

        final ArrayList<String> lineByLineArrList = new ArrayList<>();

        final int len = strBuilderCapturedByLineList.size();
        for ( int i = 0; i < len; i++ ) {

            // Removes the separator so each entry holds just the line text.
            lineByLineArrList.add( strBuilderCapturedByLineList.get( i ).toString().replaceAll( LINE_SEPARATOR, "" ) );
        }
        return lineByLineArrList;
    }

    public void write( int b ) {

        originalStream.write( b );
        strBuilderCapture.append( (char) b );
        
        if ( (char) b == LINE_SEPARATOR_ENDCHAR ) {

            // The filled builder itself is stored, so a fresh one must replace it before the next
            // byte.
            strBuilderCapturedByLineList.add( strBuilderCapture );
            strBuilderCapture = new StringBuilder();
        }
    }

    public void write( byte[] buf, int off, int len ) {

        // Routes each byte through write(int), so bulk writes get the same line splitting,
        // including any subclass override.
        for ( int i = off; i < off + len; i++ ) {
            write( buf[i] );
        }
    }

    public void flush() {
        super.flush();
        originalStream.flush();

        // Stores text printed without a trailing separator so it is not lost.
        if ( strBuilderCapture.length() != 0 ) {
            strBuilderCapturedByLineList.add( strBuilderCapture );
            strBuilderCapture = new StringBuilder();
        }
    }
}
