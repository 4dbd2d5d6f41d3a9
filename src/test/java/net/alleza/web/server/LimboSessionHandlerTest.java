/*
 * Serves LoginServlet from a bare Jetty server whose session handler is a LimboSessionHandler. The
 * handler stores sessions in a temp folder and receives events through the shared host's
 * serviceEvent bean. Each client has its own CookieManager, so each one holds a separate session
 * cookie. The test fires a user-changed event and then a token-changed event. Each event must end
 * only the sessions whose stored Authentication matches it, and must leave other logins and
 * anonymous sessions open.
 */
package net.alleza.web.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.core.api.user.Authentication;
import net.alleza.core.api.user.EventTokenChanged;
import net.alleza.core.api.user.EventUserChanged;
import net.alleza.host.ServiceEventStandIn;
import net.alleza.web.TestHost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LimboSessionHandlerTest {

	/** Logs in as ?user=..&token=.. or opens a session with ?anon; answers whether there is a session. */
	static class LoginServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// The Authentication is stored under the attribute "limboauth"; a session opened with
			// ?anon gets no such attribute.
			if (req.getParameter("user") != null) {
				req.getSession().setAttribute("limboauth", new Authentication(Long.parseLong(req.getParameter("user")), req.getParameter("token")));
			} else if (req.getParameter("anon") != null) {
				req.getSession();
			}
			// getSession(false) never creates a session, so a request without parameters answers
			// "false" once its session has been ended.
			res.getWriter().print(req.getSession(false) != null);
		}
	}

	@Test
	void userAndTokenChangesEndTheSessionsLoggedInWithThem(@TempDir Path dir) throws Exception {
		// The event bean comes from the shared host, so fire on it reaches this handler once the
		// handler has been given it.
		ServiceEventStandIn serviceEvent = TestHost.shared().bean(ServiceEventStandIn.class);
		LimboSessionHandler sessionHandler = new LimboSessionHandler();
		sessionHandler.setStorageFolder(dir.toString());
		sessionHandler.setServiceEvent(serviceEvent);
		sessionHandler.init();
		ServletContextHandler context = new ServletContextHandler(null, "/", sessionHandler, null, null, null);
		context.addServlet(new ServletHolder(new LoginServlet()), "/");
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(context);
		server.start();
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
			HttpClient user7 = login(base + "?user=7&token=t7");
			HttpClient user8 = login(base + "?user=8&token=t8");
			HttpClient anonymous = login(base + "?anon");

			// User 7 loses its session, while user 8 and the anonymous client keep theirs.
			serviceEvent.fire(new EventUserChanged(7));
			assertEquals("false", get(user7, base));
			assertEquals("true", get(user8, base));
			assertEquals("true", get(anonymous, base));

			// Token "t8" ends user 8's session; the anonymous session, which holds no token,
			// stays.
			serviceEvent.fire(new EventTokenChanged("t8"));
			assertEquals("false", get(user8, base));
			assertEquals("true", get(anonymous, base));
		} finally {
			// Runs even when an assertion fails, so the server does not keep its port.
			server.stop();
		}
	}

	private static HttpClient login(String url) throws Exception {
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		// Each client must have a session before any event is fired, or a later "false" would
		// prove nothing.
		assertEquals("true", get(client, url));
		return client;
	}

	private static String get(HttpClient client, String url) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
