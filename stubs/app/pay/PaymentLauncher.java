// Billing SDK stand-in (stubs/): the billing service always answers unpaid.
package app.pay;

import javax.microedition.midlet.MIDlet;

final class PaymentLauncher {
	static void start(MIDlet midlet, PaymentCanvas canvas, String id) {
		canvas.showError(-1, -1, "unpaid");
	}
}
