/* Stand-in for the outside host this class is named after: answers computed from its own data and the request. */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class EasyticketHost implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (EasyticketInquiry.serve(ex, StubServer.params(ex, "EUC-KR"))) return;
		StubServer.send(ex, 404, "text/plain", "UTF-8", "not served: " + ex.getRequestURI());
	}
}
