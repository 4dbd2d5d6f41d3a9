/*
 * Serves the single HTML page at the root path by rendering a FreeMarker template read from the
 * classpath with a model built once at startup. init runs after injection, parses the template and
 * fills the model with language codes from ServiceSystem, configuration flags, the build stamp and
 * map settings. handleRoot only reads that shared map. In dev mode the template is reparsed on
 * every request instead of reusing the copy parsed at startup.
 */
package net.alleza.web.controller;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.alleza.api.system.Language;
import net.alleza.core.api.ex.InitializationException;
import net.alleza.core.api.system.ServiceSystem;
import net.alleza.web.controller.tools.ResponseToolkit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/")
public class ControllerRoot {

	private static final String RESOURCE = "/web/modern.html";

	@Value("${lm.dev}")
	private boolean dev;
	@Value("${lm.cast}")
	private boolean cast;
	@Value("${lm.map.url}")
	private String lmMapUrl;
	@Value("${lm.map.attribution}")
	private String lmMapAttribution;
	@Value("${lm.map.warning}")
	private boolean lmMapWarning;

	@Autowired
	private Configuration cfg;
	@Autowired
	private ServiceSystem serviceSystem;
	@Value("${lm.build.stamp}")
	private String ts;

	private Template template;
	/**
	 * Written only in init and read by every request afterwards, so all responses render with the
	 * same model values.
	 */
	private Map<String, Object> model = new HashMap<>();

	@PostConstruct
	public void init() {
		// Parse the root template
		try {
			template = parseTemplate();
		} catch (IOException e) {
			// Wrapping the IOException makes init fail, and with it the creation of this
			// controller, instead of leaving template null for later requests.
			throw new InitializationException("Failed to parse root webpage: " + RESOURCE + ". " + e.getMessage(), e);
		}
		List<String> languageCodes = serviceSystem.info().getLanguages().stream().map(Language::getCode)
				.collect(Collectors.toList());
		model.put("languageCodes", languageCodes);
		model.put("dev", dev);
		model.put("ts", ts);
		// The build stamp wrapped as a tag; for example, a stamp of 42 gives "ct-42.".
		model.put("cachetag", "ct-" + ts + ".");
		model.put("cast", cast);
		model.put("lmMapUrl", lmMapUrl);
		model.put("lmMapAttribution", lmMapAttribution);
		model.put("lmMapWarning", lmMapWarning);
	}

	@RequestMapping(method = RequestMethod.GET)
	public void handleRoot(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException, TemplateException {
		ResponseToolkit.setResponseHeadersForHTML(res);
		if (dev) {
			// Parse the root template on each request
			Template t = parseTemplate();
			t.process(model, res.getWriter());

		} else {
			// Use precompiled root template
			template.process(model, res.getWriter());
		}
	}

	private Template parseTemplate() throws IOException {
		// The resource is decoded as UTF-8, and the reader is closed once the template has been
		// built from it; the template is given no name.
		try (InputStreamReader r = new InputStreamReader(getClass().getResourceAsStream(RESOURCE), "UTF-8")) {
			return new Template(null, r, cfg);
		}
	}

}
