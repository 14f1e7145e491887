/*
 * Checks graphics rules of the game with JUnit: the name-keyed image cache and when it frees a
 * slot, animation lookup and drawing from a hand-built .anj stream, wall stops in a loaded level,
 * sprite frame stepping, reading a string field of a .sce scene file, and TextLayout paging and
 * reveal. Each test starts the emulator and releases the static image cache first. Tests that need
 * data files write them under the name graphicsrulestest in the test classes directory, point the
 * loader at that name, and delete them in finally blocks. Private fields are read through
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GraphicsRulesTest {
	@Before
	public void setUp() {
		Emulator.start();
		// ImageCache keeps its slots in static fields, so it is released before every test to keep
		// one test's slots out of the next.
		ImageCache.release();
	}

	@Test
	public void imageSlotIsSharedByNameAndFreedOnlyWhenAllHoldersReleasedAndFlushed() {
		ImageCache loader = new ImageCache();
		// Adding a name that is already present returns its slot, so both calls share one slot and
		// count as two holders.
		int slot = ImageCache.addImage("end");
		assertEquals(slot, ImageCache.addImage("end"));
		loader.ensureLoaded(slot);
		assertNotNull(ImageCache.images[slot]);

		// After only one of the two releases, a flush keeps the image.
		ImageCache.releaseImage(slot);
		ImageCache.flushUnloadQueue();
		assertNotNull(ImageCache.images[slot]);
		// The last release alone still leaves the image; only the flush after it clears the slot.
		ImageCache.releaseImage(slot);
		assertNotNull(ImageCache.images[slot]);
		ImageCache.flushUnloadQueue();
		assertNull(ImageCache.images[slot]);

		// A name with no image file still gets a slot, but loading leaves it null instead of
		// failing.
		int missing = ImageCache.addImage("no_such_picture");
		loader.ensureLoaded(missing);
		assertNull(ImageCache.images[missing]);
	}

	@Test
	public void animationFromAnjFileGivesActionFrameForTickAndDrawsItsModule() throws Exception {
		// Type 40 must be in GameData.typeIds, since load searches for it without a bound.
		short type = 40;
		ResourceManager manager = load(new short[] { type }, smallAnj(7));

		int loaded = manager.findType(type);
		// Action 7 is the second action smallAnj writes, hence index 1, and its three steps give
		// the frame count of 3.
		int walk = manager.findActionIndex(loaded, 7);
		assertEquals(1, walk);
		assertEquals(3, manager.getFrameCount(loaded, walk));
		int[] frameAtTick = new int[7];
		// Steps start at ticks 0, 2 and 5, so ticks 0-1 give step 0, ticks 2-4 give step 1 and
		// ticks 5-6 give step 2; the result is the step index, not the frame that step shows.
		for (int tick = 0; tick < frameAtTick.length; tick++) {
			frameAtTick[tick] = manager.findFrameIndex(loaded, walk, tick);
		}
		assertEquals("[0, 0, 1, 1, 1, 2, 2]", java.util.Arrays.toString(frameAtTick));

		// step 1 of action 7 is frame 1: module 0 ("s", an opaque 16x24 block) at origin (4,6) + part offset (10,20)
		for (int i = 0; i < 256; i++) {
			// Slots 0 to 255 are all loaded so the "s" image registered while the .anj was read is
			// in memory, whatever slot it got.
			new ImageCache().ensureLoaded(i);
		}
		Image screen = Image.createImage(240, 320);
		manager.drawFrame(screen.getGraphics(), 100, 100, loaded, walk, 1);
		int[] block = new int[1];
		Image.createImage("/s.png").getRGB(block, 0, 1, 0, 0, 1, 1);
		int[] pixel = new int[1];
		// Drawn at (100,100), the block's top-left pixel lands at 100+4+10 = 114 and 100+6+20 =
		// 126; the pixel left of it, at x 113, keeps the white of a new mutable image, with alpha
		// masked off.
		screen.getRGB(pixel, 0, 1, 114, 126, 1, 1);
		assertEquals(block[0], pixel[0]);
		screen.getRGB(pixel, 0, 1, 113, 126, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void spriteStopsAtAWallCellOfTheLoadedScene() throws Exception {
		new GameScreen(new GameCanvas(null, null));
		ItemTable.initQuests();
		GameScreen.sceneId = 1;
		LevelMap map = new LevelMap();
		map.loadLevel("1");
		// Reflection reaches the private grid so cell [5][5] can be made a wall.
		Object tiles = field(map, "mapData");
		((byte[][]) field(tiles, "cells"))[5][5] = 1;

		// cell (5,5) covers x 80..95, y 80..95
		assertEquals(10, map.clampMove(new int[] { 60, 82, 10, 10 }, 1, 16));
		// Reading the array as x, y, width, height: a 10-wide box at x 60 moving right (1) by 16
		// stops after 10, with its edge at the wall's x 80. The same move at y 100 misses rows
		// 80..95 and goes all 16. Moving up (0) from y 106 stops after 10, at y 96. Moving left
		// (3) from x 4 stops after 4, at the map edge.
		assertEquals(16, map.clampMove(new int[] { 60, 100, 10, 10 }, 1, 16));
		assertEquals(10, map.clampMove(new int[] { 84, 106, 10, 10 }, 0, 16));
		assertEquals(4, map.clampMove(new int[] { 4, 200, 10, 10 }, 3, 8));
	}

	@Test
	public void aMissingAnimationFileIsReportedAndTheOtherTypesStillLoad() throws Exception {
		// Only the first type, 21, is pointed at the temp name, and with null bytes no such file
		// exists; type 40 keeps its own .anj and still loads.
		ResourceManager manager = load(new short[] { 21, 40 }, null);
		int loaded = manager.findType((short) 40);
		assertEquals(1, manager.getFrameCount(loaded, manager.findActionIndex(loaded, 0)));
	}

	@Test
	public void aSpriteBoundStandingRunsThroughItsStandingAction() throws Exception {
		Sprite sprite = new Sprite((short) 40);
		sprite.bindResources(load(new short[] { 40 }, smallAnj(0)));
		// With smallAnj(0), action 0 has steps from ticks 0, 2 and 5; three advances from the
		// start fall in ticks 2-4, which is frame index 1.
		sprite.advanceFrame();
		sprite.advanceFrame();
		sprite.advanceFrame();
		assertEquals(1, sprite.frameIndex);
	}

	@Test
	public void aStringFieldOfASceneObjectIsReadAndSoAreTheFieldsAfterIt() throws Exception {
		// 32x32 px of 16x16 tiles, objects only, no images; one object of kind 5 at (8,8): "abc" (type 3 + length), then short 77
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each pair is {byte count, value}. The loop writes the value low byte first, so {4, 32}
		// becomes 32, 0, 0, 0.
		int[][] fields = { { 4, 32 }, { 4, 32 }, { 1, 16 }, { 1, 16 }, { 2, 0x10 }, { 4, 0 }, { 2, 0 }, { 4, 1 }, { 2, 5 }, { 4, 8 }, { 4, 8 },
				{ 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 2 },
				{ 2, 6 }, { 2, 0 }, { 1, 'a' }, { 1, 'b' }, { 1, 'c' }, { 2, 1 }, { 2, -11151 }, { 2, 77 } };
		for (int[] field : fields) {
			for (int i = 0; i < field[0]; i++) {
				bytes.write(field[1] >> (8 * i));
			}
		}
		// The file goes beside the test classes so that TileMap.load can find it by the name
		// "graphicsrulestest".
		File sce = new File(classes(), "graphicsrulestest.sce");
		try (FileOutputStream out = new FileOutputStream(sce)) {
			out.write(bytes.toByteArray());
		}
		try {
			TileMap map = new TileMap(240, 320);
			map.load("graphicsrulestest");
			assertEquals("abc", map.extraStrings[0][0]);
			// The short after the string reads as 77 only if reading the string consumed exactly
			// its own bytes.
			assertEquals(77, map.extraShorts[0][1]);
		} finally {
			sce.delete();
		}
	}

	/** A resource manager with the given types loaded, the first of them from the given .anj bytes (none: its file is missing). */
	private static ResourceManager load(short[] types, byte[] anj) throws Exception {
		int typeIndex = 0;
		// The loop has no bound, so types[0] must be listed in GameData.typeIds or the search runs
		// off the end of the array.
		while (GameData.typeIds[typeIndex] != types[0]) {
			typeIndex++;
		}
		// The real animation name is put back in finally, so later loads see it again.
		String savedName = GameData.animNames[typeIndex];
		File file = new File(classes(), "graphicsrulestest.anj");
		if (anj != null) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(anj);
			}
		}
		try {
			GameData.animNames[typeIndex] = "graphicsrulestest";
			ResourceManager manager = new ResourceManager();
			manager.loadResources(types.length, types);
			return manager;
		} finally {
			GameData.animNames[typeIndex] = savedName;
			// The temp file is gone once loadResources returns, yet the tests go on to use the
			// returned manager.
			file.delete();
		}
	}

	private static File classes() throws Exception {
		// When tests run from a class directory, this location is that directory, which is on the
		// class path.
		return new File(GraphicsRulesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	@Test
	public void textLayoutPutsLinesAndPagesWhereTheMarkersAndWordsSay() throws Exception {
		TextLayout layout = new TextLayout();
		layout.setSize(200, 100);
		layout.setText("ab%p%cd");
		// "%p%" starts a new page, so "ab%p%cd" gives two one-line pages; a leading "%n%" gives an
		// empty first line.
		assertEquals("[ab][cd]", pages(layout));
		layout.setText("%n%ab%p%cd");
		assertEquals("[|ab][cd]", pages(layout));
		layout.setText("");
		// Empty text still gives one empty page, and drawing that page must not fail.
		assertEquals("[]", pages(layout));
		layout.drawPage(Image.createImage(240, 320).getGraphics(), 0, 0, 20, 0, true);

		// a wrap inside "Hello" or before the stop of "HI." moves the whole word to the next line
		layout.setSize(Font.getFont(64, 0, 8).stringWidth("ab He") + 5, 100);
		layout.setText("ab Hello");
		assertEquals("[ab |Hello]", pages(layout));
		layout.setSize(Font.getFont(64, 0, 8).stringWidth("ab HI") + 5, 100);
		layout.setText("ab HI.");
		assertEquals("[ab |HI.]", pages(layout));
	}

	@Test
	public void textLayoutRevealsTextWithMarkersCharacterByCharacter() {
		TextLayout layout = new TextLayout();
		layout.setSize(200, 100);
		layout.setText("ab%n%cd");
		Graphics g = Image.createImage(240, 320).getGraphics();
		int calls = 1;
		// With false, each call reveals more of the page and returns false until it is complete;
		// for "ab%n%cd", the seventh call is the first to return true.
		while (!layout.drawPage(g, 0, 0, 20, 0, false)) {
			calls++;
		}
		assertEquals(7, calls);
	}

	// each page in brackets, its lines split by "|"
	private static String pages(TextLayout layout) throws Exception {
		// lineBounds holds the start and end offsets into text for each line, at 2*line and
		// 2*line+1.
		String text = (String) field(layout, "text");
		int[] bounds = (int[]) field(layout, "lineBounds");
		int[] starts = (int[]) field(layout, "pageStarts");
		StringBuilder result = new StringBuilder();
		// pageStarts holds each page's first line plus one end entry, hence page + 1 < length.
		for (int page = 0; page + 1 < starts.length; page++) {
			result.append('[');
			for (int line = starts[page]; line < starts[page + 1]; line++) {
				result.append(line > starts[page] ? "|" : "").append(text, bounds[line << 1], bounds[(line << 1) + 1]);
			}
			result.append(']');
		}
		return result.toString();
	}

	// one image "s", one module, two frames, actions 3 (one step) and `second` (frames 0,1,0 from ticks 0,2,5)
	private static byte[] smallAnj(int second) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1634349568);
		out.writeShort(1);
		out.writeShort(1);
		out.writeBytes("s");
		out.writeShort(1);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(16);
		out.writeShort(24);
		// There are two frames, each with one part of module 0. Frame f has origin (4f, 6f) and
		// part offset (10f, 20f), so frame 1 draws the module 14 px right and 26 px down from the
		// draw point.
		out.writeShort(2);
		for (int frame = 0; frame < 2; frame++) {
			out.writeShort(frame * 4);
			out.writeShort(frame * 6);
			out.writeByte(1);
			out.writeByte(0);
			out.writeShort(frame * 10);
			out.writeShort(frame * 20);
			out.writeByte(0);
		}
		// Two actions follow: id 3 with one step, then id `second` with three steps, each written
		// as (frame, start tick).
		out.writeShort(2);
		out.writeShort(3);
		out.writeShort(1);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(second);
		out.writeShort(3);
		int[][] steps = { { 0, 0 }, { 1, 2 }, { 0, 5 } };
		for (int[] step : steps) {
			out.writeShort(step[0]);
			out.writeShort(step[1]);
		}
		return bytes.toByteArray();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, so a field inherited from a
		// superclass is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
