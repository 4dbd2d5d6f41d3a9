/*
 * Reads and writes string settings by key through ServiceSetting's user-string methods, using
 * plain text rather than JSON in both directions.
 */
package net.alleza.web.controller;

import javax.servlet.http.HttpServletResponse;

import net.alleza.core.api.setting.ServiceSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/setting")
public class ControllerSetting {

	@Autowired
	private ServiceSetting serviceSetting;

	/**
	 * produces text/plain, so the returned String is written as the body as is, not as a quoted
	 * JSON string.
	 */
	@RequestMapping(value = "/setting/{key}", method = RequestMethod.GET, produces = "text/plain")
	@ResponseBody
	public String settingGet(@PathVariable(value = "key") String key) {
		return serviceSetting.getUserString(key);
	}

	/**
	 * The whole request body is bound as the value. As a void handler with an HttpServletResponse
	 * argument, it returns an empty response and resolves no view.
	 */
	@RequestMapping(value = "/setting/{key}", method = RequestMethod.POST)
	public void settingCrup(@PathVariable(value = "key") String key, @RequestBody String value, HttpServletResponse res) {
		serviceSetting.crupUserString(key, value);
	}
}
