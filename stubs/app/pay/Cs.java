// Billing SDK stand-in (stubs/): builds the billing canvas, whose constructor starts the game once;
// the canvas is never shown and its thread never started.
package app.pay;

import javax.microedition.midlet.MIDlet;

public final class Cs {
	public static void cg(MIDlet midlet, CL listener, int id, String storeName, boolean flag) {
		new PaymentCanvas(midlet, listener, id, storeName);
	}
}
