// Billing SDK stand-in (stubs/): reads key=value lines.
package app.pay;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

final class Config {
	private final Hashtable values = new Hashtable();

	void load(InputStream in, String encoding) throws IOException {
		Reader reader = new InputStreamReader(in, encoding);
		StringBuffer line = new StringBuffer();
		for (int c = reader.read(); ; c = reader.read()) {
			if (c == -1 || c == '\n') {
				String text = line.toString().trim();
				int eq = text.indexOf('=');
				if (eq > 0) {
					values.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
				}
				line.setLength(0);
				if (c == -1) {
					break;
				}
			} else {
				line.append((char) c);
			}
		}
	}

	String get(String key) {
		return (String) values.get(key);
	}
}
