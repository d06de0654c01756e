package cgn.ccs.util;

import cgn.csta.configdbclient.Log4jLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 *  This class implements the ServletContextListener interface and is needed to init the log4j Logger
 *  without using a servlet.
 */
public class Log4jInit implements ServletContextListener {

    private static Logger logger;

	public void contextDestroyed(ServletContextEvent event) {
	}

    public void contextInitialized(ServletContextEvent event) {
		
    	LogManager.resetConfiguration();
	    // load the log4j configuration through the Log4j Loader
	    Log4jLoader.getInstance("ccs").loadLog4jProperties();
        logger = Logger.getLogger(Log4jInit.class);
        logger.info("log4j initialized.");

	    logger.info("CCS started.");
    }
}
