// Billing SDK stand-in (stubs/): the real SDK is outside code that can't be had.
package app.pay;

public interface CL {
	void onGS();

	void onEx();
}
