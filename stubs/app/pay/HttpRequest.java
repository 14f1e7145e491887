// Billing SDK stand-in (stubs/): a request's url and headers.
package app.pay;

import java.util.Hashtable;

final class HttpRequest {
	private String url;
	private final Hashtable headers = new Hashtable();

	void setUrl(String url) {
		this.url = url;
	}

	void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public String toString() {
		return url + " " + headers;
	}
}
