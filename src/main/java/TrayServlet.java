/*
 * Relays a tray client's XML command to a local service over a socket and returns that service's
 * one-line reply. Both GET and POST run doPost. It unmarshals the request body with Parser,
 * accepts only seven message types, marshals the object again with a "cmd=" prefix, and writes it
 * to localhost on Parser.httpRecPort. A failed unmarshal, any other message type, or a connection
 * error produces an <ERROR> element instead.
 */
import TelveNia.Parser;

import cgn.msg.xml.xci.ChangePassword;
import cgn.msg.xml.xci.GetTrayMessageRequest;
import cgn.msg.xml.xci.Register;
import cgn.msg.xml.xci.Start;
import cgn.msg.xml.xci.UCGetLoginStatusRequest;
import cgn.msg.xml.xci.UCLoginRequest;
import cgn.msg.xml.xci.UCLogoutRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class TrayServlet
 */
public class TrayServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST, so the command is read from the request body in both
        // cases.
        doPost(request, response);
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    /**
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter servletOut = response.getWriter();
        response.setContentType("text/xml");
        // A null result means the body could not be parsed. Checking for it first gives a specific
        // message, because instanceof on null is false and would otherwise report a disallowed
        // type.
        Object o = Parser.unmarshallXml(request.getInputStream());
        
        if (o == null) {
            servletOut.println("<ERROR>Unmarshalling failed</ERROR>");
            servletOut.close();
            return;
        }
        
        if (o instanceof Register 
                || o instanceof Start 
                || o instanceof ChangePassword 
                || o instanceof UCLoginRequest
                || o instanceof UCLogoutRequest
                || o instanceof GetTrayMessageRequest
                || o instanceof UCGetLoginStatusRequest
                ) {
            
            BufferedReader in = null;
            
            // The service receives Parser's own serialization of the object, not the raw request
            // body.
            String xml = "cmd=" + Parser.marshallObject(o);
            Socket socket = null;
            
            try {
                socket = new Socket("localhost", Parser.httpRecPort);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter pw = new PrintWriter(socket.getOutputStream());
                // println ends the command with a line separator. The flush is needed because this
                // PrintWriter buffers its output, and without it the service would not see the
                // command while readLine waits.
                pw.println(xml);

                pw.flush();

                // Only the first line of the service's reply is relayed to the client.
                String message = in.readLine();
                in.close();
                pw.close();
                socket.close();
                servletOut.println(message);
            } catch (UnknownHostException e) {
                System.out.println(e);
                servletOut.println("<ERROR>Tray service not reachable</ERROR>");
            } catch (IOException e) {
                System.out.println(e);
                servletOut.println("<ERROR>Tray service not reachable</ERROR>");
            } finally {
                // The finally block also closes the socket on the error paths, where the close
                // inside the try is never reached.
                if (socket != null) socket.close();
            } //end try
        } else {
            servletOut.println("<ERROR>Not allowed request type received</ERROR>");
        }
        // The writer is closed here for both the forwarded and the rejected cases; the unmarshal
        // failure closes it earlier.
        servletOut.close();
    }

   
}
