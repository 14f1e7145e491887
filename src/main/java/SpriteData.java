/*
 * Parses a sprite's binary description into parallel tables and keeps them for later lookup: image
 * names with the cache ids they were registered under, rectangles on those images, frames made of
 * placed and flipped references to those rectangles, and timed lists of frames. The constructor
 * only stores the resource manager and the image parameter. read then pulls four count-prefixed
 * sections, in fixed order, from the manager's stream, and sizes each table from its count. Every
 * table stays null, and every count 0, until read has run.
 */
import java.io.DataInputStream;
import java.io.IOException;

// One .anj file: image names, modules (image regions), frames (parts) and actions (timed frame lists).
public final class SpriteData {
	private ResourceManager manager;
	/**
	 * Passed unchanged to ImageCache.addImage for every name, so all images of one sprite are
	 * registered with the same value.
	 */
	private int imageParam;

	private int nameCount;
	private String[] names;
	/**
	 * Parallel to names: entry i is what ImageCache.addImage returned for names[i].
	 */
	private int[] nameIds;

	/**
	 * nameIndex through height are parallel arrays with one entry per module, in stream order.
	 */
	private byte[] nameIndex;
	private short[] left;
	private short[] top;
	private short[] width;
	private short[] height;

	/**
	 * Frame tables are parallel, one entry per frame; the inner arrays of subModule, subX, subY
	 * and subFlip for frame i each have subCount[i] entries.
	 */
	private short[] frameOriginX;
	private short[] frameOriginY;
	private byte[] subCount;
	private byte[][] subModule;
	private short[][] subX;
	private short[][] subY;
	private byte[][] subFlip;

	/**
	 * groupStartTicks[i] and groupFrames[i] each hold groupSize[i] entries.
	 */
	private int groupCount;
	private short[] groupKind;
	private short[] groupSize;
	private short[][] groupStartTicks;
	private short[][] groupFrames;

	public SpriteData(ResourceManager manager, int imageParam) {
		this.manager = manager;
		this.imageParam = imageParam;
	}

	/**
	 * Reads in one pass with no checks between sections. If the stream ends early, DataInputStream
	 * throws EOFException and d keeps whatever tables were already assigned.
	 */
	static void read(SpriteData d) throws IOException {
		DataInputStream in = ResourceManager.getInputStream(d.manager);
		int i;
		int j;

		// Counts are signed shorts, so they run 0..32767. A negative value makes the array
		// allocation throw NegativeArraySizeException.
		d.nameCount = in.readShort();
		d.names = new String[d.nameCount];
		d.nameIds = new int[d.nameCount];

		for (i = 0; i < d.nameCount; i++) {
			// Each name is registered with the image cache while parsing, so the cache knows every
			// image before any frame is read.
			d.names[i] = ResourceManager.readString(d.manager, in.readShort());
			d.nameIds[i] = ImageCache.addImage(d.names[i], d.imageParam);
		}

		int moduleCount = in.readShort();
		d.nameIndex = new byte[moduleCount];
		d.left = new short[moduleCount];
		d.top = new short[moduleCount];
		d.width = new short[moduleCount];
		d.height = new short[moduleCount];

		for (i = 0; i < moduleCount; i++) {
			// Each module record is one byte and four shorts, 9 bytes in all; three modules take
			// 27 bytes after their count.
			d.nameIndex[i] = in.readByte();
			d.left[i] = in.readShort();
			d.top[i] = in.readShort();
			d.width[i] = in.readShort();
			d.height[i] = in.readShort();
		}

		int frameCount = in.readShort();
		d.frameOriginX = new short[frameCount];
		d.frameOriginY = new short[frameCount];
		d.subCount = new byte[frameCount];
		d.subModule = new byte[frameCount][];
		d.subX = new short[frameCount][];
		d.subY = new short[frameCount][];
		d.subFlip = new byte[frameCount][];

		for (i = 0; i < frameCount; i++) {
			d.frameOriginX[i] = in.readShort();
			d.frameOriginY[i] = in.readShort();
			// A signed byte, so a frame holds 0..127 parts; a stored 128 or more reads negative
			// and the allocations below throw.
			d.subCount[i] = in.readByte();
			d.subModule[i] = new byte[d.subCount[i]];
			d.subX[i] = new short[d.subCount[i]];
			d.subY[i] = new short[d.subCount[i]];
			d.subFlip[i] = new byte[d.subCount[i]];

			// Each part record is byte, short, short, byte, 6 bytes. A frame with two parts takes
			// 2+2+1+12 = 17 bytes.
			for (j = 0; j < d.subCount[i]; j++) {
				d.subModule[i][j] = in.readByte();
				d.subX[i][j] = in.readShort();
				d.subY[i][j] = in.readShort();
				d.subFlip[i][j] = in.readByte();
			}
		}

		d.groupCount = in.readShort();
		d.groupKind = new short[d.groupCount];
		d.groupSize = new short[d.groupCount];
		d.groupStartTicks = new short[d.groupCount][];
		d.groupFrames = new short[d.groupCount][];

		for (i = 0; i < d.groupCount; i++) {
			d.groupKind[i] = in.readShort();
			d.groupSize[i] = in.readShort();
			d.groupStartTicks[i] = new short[d.groupSize[i]];
			d.groupFrames[i] = new short[d.groupSize[i]];

			for (j = 0; j < d.groupSize[i]; j++) {
				// Within each pair the frame index comes before its start tick, the opposite of
				// the field order, so swapping these two reads would cross the tables.
				d.groupFrames[i][j] = in.readShort();
				d.groupStartTicks[i][j] = in.readShort();
			}
		}
	}

	/**
	 * These getters return the stored arrays themselves, not copies, so a write through any of
	 * them changes the sprite for every reader.
	 */
	static int getNameCount(SpriteData d) {
		return d.nameCount;
	}

	static int[] getNameIds(SpriteData d) {
		return d.nameIds;
	}

	static String[] getNames(SpriteData d) {
		return d.names;
	}

	static int getImageParam(SpriteData d) {
		return d.imageParam;
	}

	static int getGroupCount(SpriteData d) {
		return d.groupCount;
	}

	static short[] getGroupKind(SpriteData d) {
		return d.groupKind;
	}

	static short[] getGroupSize(SpriteData d) {
		return d.groupSize;
	}

	static short[][] getGroupStartTicks(SpriteData d) {
		return d.groupStartTicks;
	}

	static short[][] getGroupFrames(SpriteData d) {
		return d.groupFrames;
	}

	static byte[] getSubCount(SpriteData d) {
		return d.subCount;
	}

	static byte[][] getSubModule(SpriteData d) {
		return d.subModule;
	}

	static short[][] getSubX(SpriteData d) {
		return d.subX;
	}

	static short[][] getSubY(SpriteData d) {
		return d.subY;
	}

	static byte[][] getSubFlip(SpriteData d) {
		return d.subFlip;
	}

	static short[] getFrameOriginX(SpriteData d) {
		return d.frameOriginX;
	}

	static short[] getFrameOriginY(SpriteData d) {
		return d.frameOriginY;
	}

	static byte[] getNameIndex(SpriteData d) {
		return d.nameIndex;
	}

	static short[] getLeft(SpriteData d) {
		return d.left;
	}

	static short[] getTop(SpriteData d) {
		return d.top;
	}

	static short[] getWidth(SpriteData d) {
		return d.width;
	}

	static short[] getHeight(SpriteData d) {
		return d.height;
	}
}
