/*
 * GET and POST both fetch the CcsContextContainer instance for this servlet context and request,
 * then call update on it; nothing is written to the response. An IOException is printed and
 * rethrown wrapped in a ServletException.
 */
import TelveNia.CcsContextContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateContextContainer extends HttpServlet {
	private static final long serialVersionUID = 1L;


	protected void doGet(HttpServletRequest request, 
			HttpServletResponse response) throws ServletException, IOException {
		doUpdate(request);
	}


	protected void doPost(HttpServletRequest request, 
			HttpServletResponse response) throws ServletException, IOException {
		doUpdate(request);
	}

	private void doUpdate(HttpServletRequest request) throws ServletException
	{
		try
		{
		  CcsContextContainer.getInstance(getServletContext(), request)
		                                  .update(getServletContext(), request);
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new ServletException(ioe);
		}
	}

}
