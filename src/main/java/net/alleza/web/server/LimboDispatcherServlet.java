package net.alleza.web.server;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The module's dispatcher. Its MVC context (contextConfigLocation) is made a child of the module's
 * context, which Spring hands in, so the controllers reach the module's and the core's beans.
 */
public class LimboDispatcherServlet extends DispatcherServlet {

	private ApplicationContext moduleContext;

	/**
	 * DispatcherServlet would take only a web context here, and use it as its own.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		moduleContext = applicationContext;
	}

	@Override
	protected WebApplicationContext createWebApplicationContext(ApplicationContext parent) {
		return super.createWebApplicationContext(moduleContext);
	}
}
