package uc;

import TelveNia.Parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A client to connect to UCManager.
 */
public class UCManagerClient {
	
	/**
	 * Send the given XML message to UC Manager and wait for the response.
	 * UC Manager has to run on "localhost" and has to listen on port 3102. 
	 * 
	 * @param ucManagerRequest  xml command object to send to the UCManager 
	 * @return XML response object from UCManager, is null if an IO error occurs
	 */
	public Object invoke(Object ucManagerRequest) {
		Socket socket = null;
		BufferedReader in = null;
		PrintWriter pw = null;
		String res = null;

		Object retVal = null;
		String xml = Parser.marshallObject(ucManagerRequest);

		try {
			socket = new Socket("localhost", Parser.httpRecPort); 
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			pw = new PrintWriter(socket.getOutputStream());

			pw.println(xml);
			pw.flush();
			
			res = in.readLine();
			retVal = Parser.unmarshallXml(res);
			return retVal;

		} catch (UnknownHostException e) {
			return null;
		} catch (IOException e) {

			return null;
		} finally {
			try {
				socket.close();
				in.close();
				pw.close();
			} catch (Exception e) {
			}
		}
	}
 
}
