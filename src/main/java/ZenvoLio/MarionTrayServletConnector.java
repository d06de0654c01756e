package ZenvoLio;

import TelveNia.Parser;

import cgn.msg.xml.xci.Execute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class MarionTrayServletConnector
{
    private String MARIONS_TRAY_SERVLET_URL = null;
    
    public MarionTrayServletConnector(String TRAY_SERVLET_URL)
    {
        super();
        MARIONS_TRAY_SERVLET_URL = TRAY_SERVLET_URL;
        
    }
    /**
     * Sends the command for the given phone to the local tray service and
     * returns its answer.
     * 
     * @param cmd
     * @param phone
     * @return the concatenated response lines, or null if none were received
     * @throws IOException
     */
    public String doHttpPostRequest(String cmd, String phone) throws IOException
    {
        // Build request object
        Execute execute = new Execute();
        execute.setCmd(cmd);
        execute.setPhone(phone);
        
        String xml = Parser.marshallObject(execute);
        // The tray service is reached over a plain TCP socket on port 3102 of the local host; the
        // constructor argument plays no part in this call.
        Socket socket = new Socket("localhost",Parser.httpRecPort);
        try {
         BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
         PrintWriter pw = new PrintWriter(socket.getOutputStream());
         // The request goes out as one line and is flushed before reading, so the service has the
         // whole request before the reply is awaited.
         pw.println(xml);
         pw.flush();
         String message = null;
         String actLine = null;
         // Reads until the service closes its side. Line breaks are dropped, so replies "a" and
         // "b" come back as "ab", and no reply at all gives null.
         while ( (actLine = in.readLine()) != null ) {    
             if ( message == null )
                 message = actLine;
             else
                 message = message + actLine;
         }
         in.close();
         pw.close();
         return message;
        } finally {
         socket.close();
        }
    }   
    

    
    
}
