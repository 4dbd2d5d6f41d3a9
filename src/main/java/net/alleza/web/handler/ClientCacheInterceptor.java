package net.alleza.web.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Lets the client cache the answers of handlers annotated with ClientCacheable, for 30 days. The
 * headers are set before the handler writes its answer.
 */
public class ClientCacheInterceptor implements HandlerInterceptor {

	private static final int MAX_AGE_SECONDS = 30 * 24 * 3600;

	@Override
	public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) {
		if (handler instanceof HandlerMethod && ((HandlerMethod) handler).hasMethodAnnotation(ClientCacheable.class)) {
			res.setHeader("Cache-Control", "private, max-age=" + MAX_AGE_SECONDS);
		}
		return true;
	}
}
