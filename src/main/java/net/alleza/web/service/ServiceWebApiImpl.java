/*
 * Builds the web interface's base URLs from the bind address, ports and context path that are
 * injected from properties or supplied through setters. At startup init resolves the bind address,
 * builds the HTTP and HTTPS base URLs and logs them. createApiURL builds the same URL form for any
 * given address and appends "api/".
 */
package net.alleza.web.service;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;

import net.alleza.web.LoggyWeb;

import org.springframework.beans.factory.annotation.Value;

public class ServiceWebApiImpl implements ServiceWebApi
{
    private static final String DEFAULT_PORT_HTTP  = "80";
    private static final String DEFAULT_PORT_HTTPS = "443";

    private static final String PROTOCOL_HTTP  = "http://";
    private static final String PROTOCOL_HTTPS = "https://";
    private static final String API            = "api/";


    @Value("${lm.http.port}")
    private String httpPort;

    @Value("${lm.https.port}")
    private String httpsPort;

    @Value("${lm.http.contextPath}")
    private String httpContextPath;

    @Value("${lm.http.bind}")
    private String bind;

    /**
     * Set by init and used here only for the startup log.
     */
    private String baseConnectionURL = null;
    private String baseConnectionURLSecure = null;


    @PostConstruct
    public void init()
    throws UnknownHostException
    {
        // Trimmed so stray whitespace in the property does not break the wildcard check or name
        // resolution; bind must not be null.
        bind = bind.trim();
        InetAddress inetAddr = null;
        // The wildcard address cannot be reached as a URL host, so the local host's address is
        // used instead.
        if("0.0.0.0".equals(bind))
        {
            inetAddr = InetAddress.getLocalHost();
        }
        else {
            inetAddr = InetAddress.getByName(bind);
        }

        baseConnectionURL = createBaseURL(inetAddr,PROTOCOL_HTTP,DEFAULT_PORT_HTTP,httpPort);

        baseConnectionURLSecure = createBaseURL(inetAddr,PROTOCOL_HTTPS,DEFAULT_PORT_HTTPS,httpsPort);

        LoggyWeb.WEB.info("Access HTTP  WebInterface via: " + baseConnectionURL);
        LoggyWeb.WEB.info("Access HTTPS WebInterface via: " + baseConnectionURLSecure);
    }

    private String createBaseURL(InetAddress inetAddr, String protocol, String defaultPort, String port)
    {
        boolean ipv6 = inetAddr instanceof Inet6Address;
        StringBuilder url = new StringBuilder();
        url.append(protocol);
        if(ipv6) {
            url.append("[");
        }
        url.append(inetAddr.getHostAddress());

        if(ipv6) {
            url.append("]");
        }
        if(!defaultPort.equals(port)) {
            url.append(":");
            url.append(port);
        }
        url.append(httpContextPath);
        // Ensures a trailing slash so "api/" becomes a path segment; an empty context path yields
        // just "/".
        if(!httpContextPath.endsWith("/")) {
            url.append("/");
        }
        return url.toString();
    }

    @Override
    public String createApiURL(InetAddress inetAddr, boolean secure)
    {
        if(secure) {
            return createBaseURL(inetAddr,PROTOCOL_HTTPS,DEFAULT_PORT_HTTPS,httpsPort) + API;
        }
        else {
            return createBaseURL(inetAddr,PROTOCOL_HTTP,DEFAULT_PORT_HTTP,httpPort) + API;
        }
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public void setHttpContextPath(String httpContextPath) {
        this.httpContextPath = httpContextPath;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
