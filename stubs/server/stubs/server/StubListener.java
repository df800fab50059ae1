/* Starts the stand-in server once per test JVM, outside Robolectric's sandboxes (surefire's listener). */
package stubs.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
		asAndroid();
	}

	/**
	 * Android's HttpURLConnection sends the non-ASCII characters of a URL (the app puts Korean names
	 * in some) percent-encoded as UTF-8; the JVM's sends them raw, which no server takes. This makes
	 * the JVM's http and https URLs do as Android's.
	 */
	private static void asAndroid() throws IOException {
		URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
				: new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						StringBuilder b = new StringBuilder();
						for (byte c : u.toExternalForm().getBytes(StandardCharsets.UTF_8)) {
							b.append(c < 0 || c <= ' ' ? String.format("%%%02X", c & 0xff) : String.valueOf((char) c));
						}
						return new URL(protocol.equals("https") ? https : http, b.toString()).openConnection();
					}
				});
	}
}
