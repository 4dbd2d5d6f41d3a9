// Stand-in for the host program (see README): builds the core's Spring context from the stand-ins
// in this package and starts the web module in it, as the host does.
package net.alleza.host;

import java.security.Security;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import net.alleza.core.api.module.LimboModuleCoreContext;
import net.alleza.web.LimboModuleWeb;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class LimboHost implements LimboModuleCoreContext {

	@Autowired
	private ApplicationContext core;

	private final LimboModuleWeb web = new LimboModuleWeb();
	private final CountDownLatch stopped = new CountDownLatch(1);

	/**
	 * Builds the core's context and starts the web module as its child. Bouncy Castle joins the
	 * security providers first, as KeyStoreConverter needs it to decrypt a PEM key.
	 */
	public static LimboHost start() {
		Security.addProvider(new BouncyCastleProvider());
		LimboHost host = new AnnotationConfigApplicationContext(LimboHost.class.getPackage().getName()).getBean(LimboHost.class);
		host.web.start(Collections.singletonMap("core", host));
		return host;
	}

	/** Stops the web module, then the core; a second call does nothing. */
	public synchronized void stop() {
		if (stopped.getCount() > 0) {
			web.stop();
			((ConfigurableApplicationContext) core).close();
			stopped.countDown();
		}
	}

	public void awaitStop() throws InterruptedException {
		stopped.await();
	}

	@Override
	public ApplicationContext applicationContext() {
		return core;
	}

	public static void main(String[] args) throws InterruptedException {
		LimboHost host = start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		host.awaitStop();
	}
}
