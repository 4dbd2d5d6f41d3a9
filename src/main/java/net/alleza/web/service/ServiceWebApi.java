package net.alleza.web.service;

import java.net.InetAddress;

/**
 * This interface is responsible to create the API endpoints
 */
public interface ServiceWebApi
{
    /**
     * Get full API URL.
     *
     * @param  inetAddr IP to configure
     * @param  secure is HTTPS enabled
     * @return String API URL
     */
    String createApiURL(InetAddress inetAddr, boolean secure);
}
