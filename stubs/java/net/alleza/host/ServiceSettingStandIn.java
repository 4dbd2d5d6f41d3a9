// Stand-in for the host program (see README): the settings of its one user, kept in memory.
package net.alleza.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.alleza.core.api.setting.ServiceSetting;

import org.springframework.stereotype.Service;

@Service
public class ServiceSettingStandIn implements ServiceSetting {

	private final Map<String, String> settings = new ConcurrentHashMap<>();

	@Override
	public String getUserString(String key) {
		return settings.get(key);
	}

	@Override
	public void crupUserString(String key, String value) {
		settings.put(key, value);
	}
}
