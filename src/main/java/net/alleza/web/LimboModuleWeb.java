/*
 * Plugs the web server into the module system. start takes the core context from the map under the
 * key "core" and builds a Spring context from lm-webserver-spring.xml, with the core's application
 * context as its parent. stop closes that context.
 */
package net.alleza.web;

import java.util.Map;

import net.alleza.core.api.module.LimboModule;
import net.alleza.core.api.module.LimboModuleCoreContext;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LimboModuleWeb implements LimboModule {
    
    private ConfigurableApplicationContext ctx;

    @Override
    public String getName() {
        return "web";
    }

    @Override
    public String getDescription() {
        return "Webserver HTTP(S) for Webinterface, API, UPnP Mediastreaming";
    }

    @Override
    public void start(Map<String, Object> ctxs) {
        LimboModuleCoreContext limboModuleCoreContext = (LimboModuleCoreContext) ctxs.get("core");
        // With the core context as parent, beans in the web XML can be wired to core beans. stop
        // needs this to have run first, or ctx is still null.
        ctx = new ClassPathXmlApplicationContext(new String[]{"lm-webserver-spring.xml"}, limboModuleCoreContext.applicationContext());
    }

    @Override
    public void stop() {
        ctx.close();
    }

    @Override
    public Object ctx() {
        return null;
    }
    
}
