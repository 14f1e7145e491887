/*
 * Loads and caches per-type animation data. Each loaded type has an id, a key from
 * GameData.typeKeys, and a SpriteData parsed from the type's .anj resource, with its images
 * registered in ImageCache. loadResources swaps in a new type list, releasing the images of
 * dropped types and reusing any SpriteData whose id and key both match the previous set. Sprites
 * look up a type with findType and an action with findActionIndex, then map ticks to frames and
 * draw them with drawFrame. unlockResources and relinkTextures release and re-register the images
 * of the current set.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ResourceManager {
	/**
	 * Parallel arrays of length typeCount for the current set; the old* fields hold the previous
	 * set only during loadResources.
	 */
	private short[] typeIds;
	private int[] typeKeys;
	private SpriteData[] animations;
	private int typeCount;

	private short[] oldTypeIds;
	private int[] oldTypeKeys;
	private SpriteData[] oldAnimations;
	private int oldCount;

	private String lastString;

	/**
	 * Scratch fields rewritten for each part in drawFrame.
	 */
	private int frameIndex;

	private int moduleIndex;
	private int partCount;
	private int imageIndex;
	private int drawX;
	private int drawY;

	private DataInputStream input;
	private String animName;
	private Runtime runtime;
	private long usedBytes;
	private long freeBytes;

	public final void loadResources(int typeCount, short[] typeList) {
		if (this.animations != null) {
			// Drops images only for types absent from the new list; types still listed keep their
			// images.
			for (int i = this.typeCount - 1; i >= 0; ) {
				byte found = 0;

				for (int j = typeCount - 1; j >= 0; j--) {
					if (this.typeIds[i] == typeList[j]) {
						found = 1;

						break;
					}
				}

				if (found == 0) {
					for (int j = SpriteData.getNameCount(this.animations[i]) - 1; j >= 0; j--) {
						ImageCache.releaseImage(SpriteData.getNameIds(this.animations[i])[j]);
					}
				}

				i--;
			}
		}

		if (this.animations != null) {
			// Keeps the old set reachable so loadAnimations can pick reusable entries from it.
			this.oldCount = this.typeCount;
			this.oldTypeIds = this.typeIds;
			this.oldTypeKeys = this.typeKeys;
			this.oldAnimations = this.animations;

			this.typeIds = null;
			this.typeKeys = null;
			this.animations = null;

			this.typeCount = 0;
		}

		this.typeCount = typeCount;
		this.typeIds = new short[typeCount];
		this.typeKeys = new int[typeCount];
		this.animations = new SpriteData[typeCount];

		int i;

		for (i = typeCount - 1; i >= 0; i--) {
			this.typeIds[i] = typeList[i];
			// typeIndexOf maps a type id to its row in the GameData tables, where its key is
			// stored.
			this.typeKeys[i] = GameData.typeKeys[typeIndexOf(typeList[i])];
		}

		this.runtime = Runtime.getRuntime();

		// Collecting garbage first makes the free-memory figure a usable baseline for the log.
		System.gc();

		this.freeBytes = this.runtime.freeMemory();

		System.out.println(new StringBuffer("total:")
				.append(this.freeBytes)
				.append("B (")
				.append(this.freeBytes >> 10)
				.append("KB)")
				.toString());
		System.out.println("//===========================================//");
		System.out.println("//             ANJ Memory State              //");
		System.out.println("//===========================================//");

		loadAnimations();

		this.oldCount = 0;
		this.oldTypeIds = null;
		this.oldTypeKeys = null;
		this.oldAnimations = null;
	}

	/**
	 * Unlike unlockResources, this also flushes ImageCache's unload queue and drops the arrays,
	 * while typeCount is left unchanged.
	 */
	public final void release() {
		for (int i = this.typeCount - 1; i >= 0; i--) {
			for (int j = SpriteData.getNameCount(this.animations[i]) - 1; j >= 0; j--) {
				ImageCache.releaseImage(SpriteData.getNameIds(this.animations[i])[j]);
				SpriteData.getNameIds(this.animations[i])[j] = -1;
			}
		}

		ImageCache.flushUnloadQueue();

		this.animations = null;
		this.typeIds = null;
		this.typeKeys = null;

		System.gc();
	}

	/**
	 * Registers each image name again through ImageCache.addImage and stores the new ids,
	 * replacing the -1 values that unlockResources wrote.
	 */
	public final void relinkTextures() {
		for (int i = this.typeCount - 1; i >= 0; i--) {
			for (int j = SpriteData.getNameCount(this.animations[i]) - 1; j >= 0; j--) {
				SpriteData.getNameIds(this.animations[i])[j] = ImageCache.addImage(SpriteData.getNames(this.animations[i])[j], SpriteData.getImageParam(this.animations[i]));
			}
		}
	}

	public final void unlockResources() {
		for (int i = this.typeCount - 1; i >= 0; i--) {
			for (int j = SpriteData.getNameCount(this.animations[i]) - 1; j >= 0; j--) {
				ImageCache.releaseImage(SpriteData.getNameIds(this.animations[i])[j]);
				SpriteData.getNameIds(this.animations[i])[j] = -1;
			}
		}
	}

	/**
	 * The do-while reads GameData.typeIds[0] before any length check, so the table must be
	 * non-empty. An unknown id logs a message and returns -1.
	 */
	private static int typeIndexOf(short typeId) {
		int i = 0;

		do {
			if (typeId == GameData.typeIds[i]) {
				return i;
			}

			i++;
		} while (i != GameData.typeIds.length);

		System.out.println(new StringBuffer("Type Key Error:")
				.append(typeId)
				.append(" doesn't exit in type table.")
				.toString());

		return -1;
	}

	private void loadAnimations() {
		int i;
		int j;

		// Reuse animations that are still loaded from the previous set
		for (i = 0; i < this.typeCount; i++) {
			for (j = 0; j < this.oldCount; j++) {
				// Reuse needs both id and key to match, and the first match wins.
				if ((this.typeIds[i] == this.oldTypeIds[j]) &&
						(this.typeKeys[i] == this.oldTypeKeys[j])) {
					this.animations[i] = this.oldAnimations[j];

					break;
				}
			}
		}

		// Dropping the old array here lets unreused SpriteData be collected before new files are
		// parsed.
		this.oldAnimations = null;

		for (i = 0; i < this.typeCount; i++) {
			if (this.animations[i] == null) {
				this.animations[i] = new SpriteData(this, this.typeKeys[i]);

				this.animName = GameData.animNames[typeIndexOf(this.typeIds[i])];

				try {
					InputStream stream = getClass()
							.getResourceAsStream(new StringBuffer(String.valueOf(this.animName))
									.append(".anj")
									.toString());

					// getResourceAsStream yields null for a missing resource. Throwing here sends
					// that case to the same skip path, which leaves the type's entry null.
					if (stream == null) {
						throw new IOException();
					}

					this.input = new DataInputStream(stream);
				} catch (Exception e) {
					System.out.println(new StringBuffer(String.valueOf(this.animName)).append(".anj not exist!").toString());

					this.animations[i] = null;

					continue;
				}

				// Header check for the expected animation file version
				try {
					// A mismatch ends the whole pass: this type keeps an unread SpriteData, and
					// later types that were not reused stay null.
					if (this.input.readInt() != 1634349568) {
						System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");

						return;
					}
				} catch (IOException e) {
				}

				System.gc();

				// Free memory measured before and after reading, with a collection before each
				// reading, gives the bytes this file took; e.g. 500000 before and 460000 after
				// logs 40000 B (39 KB).
				this.usedBytes = this.runtime.freeMemory();

				if (this.animations[i] != null) {
					try {
						SpriteData.read(this.animations[i]);
					} catch (Exception e) {
					}
				}

				System.gc();

				this.usedBytes -= this.runtime.freeMemory();

				System.out.println(new StringBuffer(String.valueOf(this.animName))
						.append(".anj used ")
						.append(this.usedBytes)
						.append("B (")
						.append(this.usedBytes >> 10)
						.append("KB)")
						.toString());

				try {
					this.input.close();

					this.input = null;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Searches the current set by type id. The do-while needs typeCount ≥ 1, and a miss logs a
	 * message and returns -1.
	 */
	public final int findType(short typeKey) {
		int i = 0;

		do {
			if (typeKey == this.typeIds[i]) {
				return i;
			}

			i++;
		} while (i != this.typeCount);

		System.out.println(new StringBuffer("Resource Type ")
				.append(typeKey)
				.append(" haven't load.")
				.toString());

		return -1;
	}

	/**
	 * A missing action logs a message and falls back to index 0, so the first action group plays
	 * instead.
	 */
	public final int findActionIndex(int typeIndex, int action) {
		int i = 0;

		do {
			if (action == SpriteData.getGroupKind(this.animations[typeIndex])[i]) {
				return i;
			}

			i++;
		} while (i != SpriteData.getGroupCount(this.animations[typeIndex]));

		System.out.println(new StringBuffer("Action ")
				.append(action)
				.append(" not found in ")
				.append(GameData.animNames[typeIndexOf(this.typeIds[typeIndex])])
				.toString());

		return 0;
	}

	public final int getFrameCount(int typeIndex, int actionIndex) {
		return SpriteData.getGroupSize(this.animations[typeIndex])[actionIndex];
	}

	/**
	 * Scans the group's start ticks in order and returns the last frame starting at or before
	 * tick. E.g. with starts {0, 3, 6}, tick 4 gives 1, tick 10 gives 2, and a tick below the
	 * first start gives -1.
	 */
	public final short findFrameIndex(int typeIndex, int actionIndex, int tick) {
		short i;

		for (i = 0; i < SpriteData.getGroupSize(this.animations[typeIndex])[actionIndex]; i++) {
			if (tick < SpriteData.getGroupStartTicks(this.animations[typeIndex])[actionIndex][i]) {
				return (short) (i - 1);
			}
		}

		return (short) (i - 1);
	}

	public final void drawFrame(Graphics g, int screenX, int screenY, int typeIndex, int actionIndex,
								int frameIndex) {
		// An out-of-range frame is logged and replaced by frame 0 instead of throwing.
		if (frameIndex >= SpriteData.getGroupSize(this.animations[typeIndex])[actionIndex]) {
			System.out.println("Action Frame Overflow:");
			System.out.println(new StringBuffer("type: ")
					.append(GameData.animNames[typeIndexOf(this.typeIds[typeIndex])])
					.toString());
			System.out.println(new StringBuffer("action: ")
					.append(SpriteData.getGroupKind(this.animations[typeIndex])[actionIndex])
					.toString());
			System.out.println(new StringBuffer("frame state: ")
					.append(frameIndex + 1)
					.append("/")
					.append(SpriteData.getGroupSize(this.animations[typeIndex])[actionIndex])
					.toString());

			frameIndex = 0;
		}

		// Maps the group's frame slot to a frame. Each of the frame's parts is one image module,
		// placed at the frame origin plus the part offset.
		this.frameIndex = SpriteData.getGroupFrames(this.animations[typeIndex])[actionIndex][frameIndex];
		this.partCount = SpriteData.getSubCount(this.animations[typeIndex])[this.frameIndex];

		for (int i = 0; i < this.partCount; i++) {
			this.moduleIndex = SpriteData.getSubModule(this.animations[typeIndex])[this.frameIndex][i];

			// Module indices are stored as signed bytes
			if (this.moduleIndex < 0) {
				this.moduleIndex += 256;
			}

			this.imageIndex = SpriteData.getNameIds(this.animations[typeIndex])[(SpriteData.getNameIndex(this.animations[typeIndex]))[this.moduleIndex]];

			this.drawX = screenX +
					(SpriteData.getFrameOriginX(this.animations[typeIndex]))[this.frameIndex] +
					(SpriteData.getSubX(this.animations[typeIndex]))[this.frameIndex][i];
			this.drawY = screenY +
					(SpriteData.getFrameOriginY(this.animations[typeIndex]))[this.frameIndex] +
					(SpriteData.getSubY(this.animations[typeIndex]))[this.frameIndex][i];
			int transform = 0;

			// The high nibble gives 2 (TRANS_MIRROR, horizontal) and the low nibble adds 1
			// (TRANS_MIRROR_ROT180, vertical); both together give 3, TRANS_ROT180.
			if (((SpriteData.getSubFlip(this.animations[typeIndex]))[this.frameIndex][i] & 0xF0) != 0) {
				transform = 2;
			}

			if (((SpriteData.getSubFlip(this.animations[typeIndex]))[this.frameIndex][i] & 0xF) != 0) {
				transform |= 0x1;
			}

			// Modules whose image slot is null are skipped; the clip limits drawing to the
			// module's width and height.
			if (ImageCache.images[this.imageIndex] != null) {
				g.setClip(this.drawX, this.drawY, (SpriteData.getWidth(this.animations[typeIndex]))[this.moduleIndex], (SpriteData.getHeight(this.animations[typeIndex]))[this.moduleIndex]);
				g.drawRegion(ImageCache.images[this.imageIndex], (SpriteData.getLeft(this.animations[typeIndex]))[this.moduleIndex], (SpriteData.getTop(this.animations[typeIndex]))[this.moduleIndex], (SpriteData.getWidth(this.animations[typeIndex]))[this.moduleIndex], (SpriteData.getHeight(this.animations[typeIndex]))[this.moduleIndex], transform, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Exposes input, which is open while loadAnimations parses a file.
	 */
	static DataInputStream getInputStream(ResourceManager manager) {
		return manager.input;
	}

	static String readString(ResourceManager manager, int length) throws IOException {
		byte[] buffer = new byte[length];

		for (int i = 0; i < length; i++) {
			buffer[i] = manager.input.readByte();
		}

		// Decodes the bytes with the platform default encoding; lastString keeps the most recent
		// result.
		manager.lastString = new String(buffer, 0, length);

		return manager.lastString;
	}
}
