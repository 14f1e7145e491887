// Billing SDK stand-in (stubs/): no billing server is reached; opening a connection always fails.
package app.pay;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

final class HttpClient {
	private static HttpClient instance;

	static void init(boolean useProxy) {
		instance = new HttpClient();
	}

	static HttpClient getInstance() {
		return instance;
	}

	HttpRequest prepare(HttpRequest request) {
		return request;
	}

	HttpConnection openConnection(HttpRequest request) throws IOException {
		throw new IOException("no billing server");
	}
}
