// Billing SDK stand-in (stubs/): text conversion, here the identity.
package app.pay;

final class TextUtil {
	static String convert(String text) {
		return text;
	}
}
