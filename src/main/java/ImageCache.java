/*
 * Keeps up to 256 images in a reference-counted table keyed by name and param. addImage returns an
 * existing slot with its count raised or claims the first unnamed slot; the picture is loaded
 * later from /name.png by ensureLoaded or loadQueued. releaseImage only lowers the count, and
 * flushUnloadQueue frees slots at zero and recomputes lastIndex, which bounds lookups and loading.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static final int MAX_IMAGES = 256;

	public static Image[] images = new Image[MAX_IMAGES];
	public static int lastIndex = -1;

	private static String[] names = new String[MAX_IMAGES];
	private static int[] params = new int[MAX_IMAGES];
	private static int[] refCounts = new int[MAX_IMAGES];

	public static int addImage(String name) {
		return addImage(name, 0);
	}

	public static int addImage(String name, int param) {
		int id = indexOf(name, param);

		if (id >= 0) {
			refCounts[id]++;

			return id;
		}

		// Slots whose names flushUnloadQueue cleared are reused here.
		for (id = 0; names[id] != null; id++) {
		}

		names[id] = name;
		params[id] = param;
		refCounts[id] = 1;
		images[id] = null;

		if (id > lastIndex) {
			lastIndex = id;
		}

		return id;
	}

	public static void releaseImage(int id) {
		// An id of -1 or a slot already at zero is ignored.
		if (id < 0 || refCounts[id] <= 0) {
			return;
		}

		refCounts[id]--;
	}

	public static void deleteImage(String name) {
		releaseImage(indexOf(name, 0));
	}

	public static void flushUnloadQueue() {
		lastIndex = -1;

		for (int i = 0; i < MAX_IMAGES; i++) {
			if (refCounts[i] <= 0) {
				images[i] = null;
				names[i] = null;
			} else {
				lastIndex = i;
			}
		}

		System.gc();
	}

	public static void release() {
		for (int i = 0; i < MAX_IMAGES; i++) {
			refCounts[i] = 0;
		}

		flushUnloadQueue();
	}

	private static int indexOf(String name, int param) {
		for (int i = 0; i <= lastIndex; i++) {
			if (name.equals(names[i]) && param == params[i]) {
				return i;
			}
		}

		return -1;
	}

	public final void ensureLoaded(int id) {
		// Skips freed slots and images already loaded.
		if (id < 0 || names[id] == null || images[id] != null) {
			return;
		}

		try {
			images[id] = Image.createImage("/" + names[id] + ".png");
		} catch (IOException e) {
			System.out.println(names[id] + ".png not exist!");
		}
	}

	public final void loadQueuedItem(int id) {
		if (id >= 0 && id < MAX_IMAGES) {
			ensureLoaded(id);
		}
	}

	public final void loadQueued() {
		for (int i = 0; i <= lastIndex; i++) {
			ensureLoaded(i);
		}
	}
}
