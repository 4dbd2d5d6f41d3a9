/*
 * Checks that the API URL built for a client address puts an IPv6 address in brackets and leaves
 * out the port when it is the scheme's default, as 80 is for HTTP, while 8443 for HTTPS stays.
 */
package net.alleza.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class ServiceWebApiImplTest {

	@Test
	void apiUrlBracketsIpv6AndLeavesOutDefaultPorts() throws Exception {
		ServiceWebApiImpl api = new ServiceWebApiImpl();
		api.setBind("127.0.0.1");
		api.setHttpPort("80");
		api.setHttpsPort("8443");
		api.setHttpContextPath("/lm");
		api.init();
		api.setBind("localhost");
		api.init();
		InetAddress ipv4 = InetAddress.getByName("192.0.2.7");
		InetAddress ipv6 = InetAddress.getByName("2001:db8::1");
		assertEquals("http://192.0.2.7/lm/api/", api.createApiURL(ipv4, false));
		assertEquals("https://192.0.2.7:8443/lm/api/", api.createApiURL(ipv4, true));
		// The address shows all eight groups, "0:0:0:0:0" for "::", as Java prints an IPv6
		// address.
		assertEquals("http://[2001:db8:0:0:0:0:0:1]/lm/api/", api.createApiURL(ipv6, false));
		assertEquals("https://[2001:db8:0:0:0:0:0:1]:8443/lm/api/", api.createApiURL(ipv6, true));
	}
}
