/* Starts the stand-in server once per test JVM, outside Robolectric's sandboxes (surefire's listener). */
package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
