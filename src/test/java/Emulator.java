/*
 * Brings up MicroEmulator's headless device at most once per JVM. start is synchronized and sets
 * started only after success, so every GameDriver may call it, and a failed attempt is retried on
 * the next call. Headless keeps its Common in a private field named emulator, read here by
 * reflection to start it with in-memory record stores. An empty MIDlet is then made current, so
 * code that asks for one finds it.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Test support: MicroEmulator's headless device, with a MIDlet of its own, so that lcdui images, resources, fonts and RMS (in memory) work in tests. */
final class Emulator {
	private static boolean started;

	static synchronized void start() {
		if (started) {
			return;
		}
		try {
			Headless headless = new Headless();
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			List<String> params = new ArrayList<String>();
			params.add("--rms");
			params.add("memory");
			((Common) field.get(headless)).initParams(params, new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			MIDletBridge.setThreadMIDletContext(new MIDletContext());
			MIDletBridge.setCurrentMIDlet(new MIDlet() {
				protected void startApp() {
				}

				protected void pauseApp() {
				}

				protected void destroyApp(boolean unconditional) {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}
}
