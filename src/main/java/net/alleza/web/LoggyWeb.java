/*
 * Holds shared Log4j loggers as constants for the system, web, deprecated and file HTTP channels,
 * and its private constructor prevents instances.
 */
package net.alleza.web;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggyWeb {
    
    private LoggyWeb() {}

    public final static Logger SYSTEM = LogManager.getLogger("lm.system");
    public final static Logger WEB = LogManager.getLogger("lm.web");
    public final static Logger DEP = LogManager.getLogger("lm.deprecated");
    public final static Logger FILE_HTTP = LogManager.getLogger("file.http");

}
