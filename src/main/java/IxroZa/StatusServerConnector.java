/*
 * Fetches the body of the URL given to the constructor as one string. doRequest sets the JVM-wide
 * connect and read timeout system properties to 30000 milliseconds each, opens the connection and
 * joins every line of the reply. It then puts the earlier property values back on both the success
 * path and the IOException path. These properties are process-wide, so other code in the JVM sees
 * the changed values while a request runs.
 */
package IxroZa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class StatusServerConnector
{

    private URL StatusServerURL = null;

    public StatusServerConnector( String URL1 ) throws Exception
    {
        super();
  
        StatusServerURL = new URL(URL1);
    }
    
    
    public String doRequest() throws IOException
    {
        BufferedReader in = null;
        Properties p = System.getProperties();
        // The earlier values are kept so they can be restored afterwards; null means the property
        // was not set before the call.
        String defaultConnectTimeout = (String)p.get("sun.net.client.defaultConnectTimeout");
        String defaultReadTimeout = (String)p.get("sun.net.client.defaultReadTimeout");
        
        p.put("sun.net.client.defaultConnectTimeout", "30000");
        p.put("sun.net.client.defaultReadTimeout", "30000");
        System.setProperties(p);
        String responseMessage = "";
        
        try {
            URLConnection conn = StatusServerURL.openConnection();
      
            conn.setDoOutput(true);
            conn.setDoInput(true);    
          
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
           
            String inputLine;
            while ((inputLine = in.readLine()) != null ) {
               
                // Line terminators are dropped, so a multi-line reply arrives as one unbroken
                // string, and an empty body yields an empty string.
                responseMessage += inputLine;
            }
            in.close();
            // A property that was absent before is removed rather than set, so the properties end
            // up as they were found.
            if (defaultConnectTimeout == null)
                p.remove("sun.net.client.defaultConnectTimeout");
            else
                p.put("sun.net.client.defaultConnectTimeout", defaultConnectTimeout);
            if (defaultReadTimeout == null)
                p.remove("sun.net.client.defaultReadTimeout");
            else
                p.put("sun.net.client.defaultReadTimeout", defaultReadTimeout);
            System.setProperties(p);
            return responseMessage;
        }
        catch (IOException e) {
            // The failure path repeats the same restore before the exception is rethrown to the
            // caller.
            if (in != null) in.close();
            if (defaultConnectTimeout == null)
                p.remove("sun.net.client.defaultConnectTimeout");
            else
                p.put("sun.net.client.defaultConnectTimeout", defaultConnectTimeout);
            if (defaultReadTimeout == null)
                p.remove("sun.net.client.defaultReadTimeout");
            else
                p.put("sun.net.client.defaultReadTimeout", defaultReadTimeout);
            System.setProperties(p);
            throw e;
        }
    }
}
