package org.rennero.aid.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Run only Command Line Interface (CLI) / Terminal class or program.
 Typed text is buffered and, on 'enter', started as a process whose output is captured.
 */
public class CcTerminalRunOnly extends CcTerminalLauncher
{
    private String typeTextBuffer;
    
    public CcTerminalRunOnly(String id)
    {
        super(id);
    }
     
    public CcTerminalRunOnly(String id, PrintStream stream)
    {
        super(id, stream);
    }
    
    public CcTerminalRunOnly(String id, PrintStream outStream, PrintStream errStream)
    {
        super(id, outStream, errStream);
    }
        
    /** Type in text for the terminal.
    The typed in text is simply buffered until an 'enter' is issued.
    Use <b>enter</b> after <b>typeText</b> to run the buffered text.
     */
    @Override
    public void typeText(String... textString)
    {
        needRunningTerminal();
        // the line above will throw exeption if no runnng terminal 
        if (typeTextBuffer == null)
        {
            typeTextBuffer = "";
        }

        typeTextBuffer = String.format("%s%s", typeTextBuffer, selectFromOsList(textString));
        return;
    }
    
    /** Handles file paths across os's as file path separators may be different.
     <br/>&nbsp;&nbsp;&nbsp;
     Type text into the terminal with the path separators adjusted for the current platform.
     The typed in text is simply buffered until an 'enter' is issued.
     Use <b>enter</b> after <b>typeText</b> to run the buffered text.
     */
    @Override
    public void typeTextPath(String... textStringPath)
    {
        needRunningTerminal();
        // the line above will throw exeption if no running terminal 
        if (typeTextBuffer == null)
        {
            typeTextBuffer = "";
        }
        
        // properly format path to accommodate OS's with different separator symbols
        String textStringPathL = pathSeparatorForPlatform(selectFromOsList(textStringPath));
        typeTextBuffer = String.format("%s%s", typeTextBuffer, textStringPathL);
    }
      
    /**
     Start the OS terminal and mark it as running.
     @param workingDirectory working directory for terminal to be started in
     */
    @Override
    public void runTerm(String... workingDirectory)
    {
        super.runTerm(workingDirectory); // nothing special for here.
        terminalState = TerminalStateEnum.RUNNING_TERM;
    }
    
    /** Runs the buffered text as a command and clears the buffer.
         */
        @Override
        public void enter()
        {
            needRunningTerminal();
    // the line above will throw exeption if no runnng terminal 
    
            if (!OsType.NO_VIRTUAL_TERMINAL.toString().toLowerCase().equals(osType)) 
            {
                 runEnterInternal(typeTextBuffer);
            }
            else
            {
                EnterThread enterThread = new EnterThread(this, typeTextBuffer);

                // call to run does not start a new thread; it runs in the current one.
                enterThread.run();
            }
            
            typeTextBuffer = null;
        }       
           
    void runEnterInternal(String typeTextBufferCopy)
    {
        int termKindOrdinal=termRunAsKind.ordinal();
        if ( !cmdStringArr.get(termKindOrdinal).containsKey(osType) )
        throw new CcRuntimeException(String.format("No terminal commands for: '%s'\n", osType));
 
        ArrayList<String> listArr = new ArrayList<>();
        if ( !osType.equals(OsType.NO_VIRTUAL_TERMINAL.toString().toLowerCase()) ) // not virtual, so get cmd args
        {
            String[] osTypeCmdStrings = cmdStringArr.get(termKindOrdinal).get(osType);
            for (String cmdStr: osTypeCmdStrings )
            {
                if ( ( cmdStr == null || cmdStr.trim().isEmpty() ) )
                throw new CcRuntimeException(String.format("Command string is empty or null, oops: %s\n", osType));
        
                listArr.add(cmdStr.trim());
            }
        }
        
        String [] argsArr = argumentString(typeTextBufferCopy);
        
         // arguments are split honouring embedded quotes
        listArr.addAll(Arrays.asList(argsArr));
        
        pb = new ProcessBuilder(listArr);
        if ( workingDirectoryStr != null )
        {
            pb.directory( new File(workingDirectoryStr) );
        }
            
        try
        {
            processRunning= pb.start();
        }       
        catch (IOException ex)
        {
            throw new CcRuntimeException(String.format("IOException outside CcTerminalRunOnly control: %s\n", ex.getMessage()));
        }
        
        try
        {
                // stderr is read on its own thread while stdout is read here, so neither pipe can
                // fill up and stall the process.
                Thread errReader = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            getStreamOutput(errCc, processRunning.getErrorStream());
                        }
                        catch (IOException ex)
                        {
                            throw new CcRuntimeException(String.format("IOException processing buffer issue: %s\n", ex.getMessage()));
                        }
                    }
                });
                errReader.start();
                getStreamOutput(outCc, processRunning.getInputStream());
                errReader.join();
        }
        catch (IOException ex)
        {
            throw new CcRuntimeException(String.format("IOException processing buffer issue: %s\n", ex.getMessage()));
        }   
        catch (InterruptedException ex)
        {
            /* interruption is ignored */
        }

    }
    
    private void getStreamOutput(CcTerminalCapture capCc, InputStream stream) throws IOException
    {
      // A stream without a capture is still read to its end, unless nothing is captured at all.
      if( (outCc != null || errCc != null) && stream != null)
      {
        // reading of Proccess stream Info
        BufferedReader buf_reader = new BufferedReader( new InputStreamReader(stream) );
        String line; 
        
        while ( (line = buf_reader.readLine() ) != null )
            if (capCc != null)
                capCc.appendToBuffer(line);
        
        try
        {
            if (capCc != null)
                capCc.exitValue = processRunning.waitFor();
        }
        catch (InterruptedException ex)
        {
            /* interruption is ignored */
        }
        buf_reader.close();
        stream.close();
      }
    }
       
    /**
     * Converts a String to a String array, spliting on spaces outside of quotes "", 
     * using the embedded quote marks as dividers.
     * 
     * @param textString String to get arguments from.
     * @return String[] of arguments.
     */
    public static String [] argumentString(String textString )
    {
        ArrayList<String> tokenArr = new ArrayList<>()  ;
        int lenText = textString == null ? 0 : textString.length(); // nothing typed yet
        String token = "";
        char ch;
        char lastChar = '\u0000';
        boolean inString = false;
        for (int i = 0; i < lenText; i++)
        {
            ch = textString.charAt(i);
            
            if ( ch == '"'  ) // _start_ any where
            {
                if (lastChar != '\\') // an escaped quote is kept as text
                {
                    lastChar = ch;
                    if (inString)
                    {       // boundary found
                            if (!token.isEmpty())
                            {        // avoid blanks
                                tokenArr.add(token);
                            }
                            token = "";
                            inString = false;
                    }
                    else
                    {       // is new boundary start
                         inString = true; 
                    }
                    continue;
                }
            }
            else if (ch == ' ')
            {
                if (!inString)
                {
                    if ( lastChar!=' ')
                    {
                        if (!token.isEmpty())
                        {
                            tokenArr.add(token);
                        }
                        token = "";
                        inString = false;
                    }
                    lastChar = ch;
                    continue;
                }
            }
            
            token = String.format("%s%c", token, ch);
            lastChar = ch; // <- keep at end !! 
        }
        if (!token.isEmpty())
        {
            tokenArr.add(token);
        }

        return tokenArr.toArray(new String[tokenArr.size()]);
    }

    /** 
     * Just adds text to buffer and invokes enter().
     @param textString text to run.
     */
     @Override
    public void enterText(String... textString)
    {
        needRunningTerminal();
        // the line above will throw exeption if no running terminal 
        typeText(textString);
        enter();
    }
    
    @Override
    void enterText(int milliSecWaitFor, String... textString)
    {
        throw new UnsupportedOperationException("Not supported yet as for interactive use.");
    }
 
    @Override
    void enter(int milliSecWaitFor)
    {
         throw new UnsupportedOperationException("Not supported yet as for interactive use.");
    }
}
