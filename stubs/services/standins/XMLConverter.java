package standins;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the XMLConverter's WMLService (a renderer, not rebuilt here): fetches the page that
 * its url parameter names, with ';' turned back into '&', and hands back what it got.
 */
public class XMLConverter extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        URLConnection page = new URL(request.getParameter("url").replace(';', '&')).openConnection();
        try (InputStream in = page.getInputStream()) {
            response.setContentType(page.getContentType());
            in.transferTo(response.getOutputStream());
        }
    }
}
