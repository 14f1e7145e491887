import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Test support: runs GameCanvas frame by frame as its own thread does, with the phone's raw key codes. */
final class GameDriver {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;

	final GameCanvas canvas;
	private final Graphics graphics;

	/** A fresh canvas (state -3) on an empty save store, with a seeded random. */
	GameDriver() {
		Emulator.start();
		try {
			// Each driver starts with no save. Deleting throws when no store exists yet.
			RecordStore.deleteRecordStore("GameName");
		} catch (Exception e) {
			// no store yet
		}
		canvas = new GameCanvas(null, null);
		// Seeded so that every run makes the same random choices.
		GameCanvas.random = new Random(1);
		graphics = Image.createImage(240, 320).getGraphics();
	}

	void frame(int count) {
		for (int i = 0; i < count; i++) {
			// Each paint call is one frame of the game.
			canvas.paint(graphics);
		}
	}

	/** Presses and releases a key; the press is handled in one frame, the release in the next. */
	void key(int code) {
		canvas.keyPressed(code);
		frame(1);
		canvas.keyReleased(code);
		frame(1);
	}

	int state() {
		return (Integer) get("currentState");
	}

	GameScreen scene() {
		return (GameScreen) get("gameScene");
	}

	Object get(String field) {
		try {
			Field f = GameCanvas.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sound prompt (sound off) and title, to the main menu (-6). */
	void toMainMenu() {
		frame(1);
		key(RIGHT_SOFT);
		frame(6);
		key(FIRE);
	}

	/** Moves the main menu cursor to the given action (0 load, 1 new game, 2 sound, 3 help, 4 about, 5 quit) and chooses it. */
	void chooseMenu(int action) {
		int[] actions = (int[]) get("menuActions");
		// menuCursor is a Byte. The loop never ends if the action is not in menuActions.
		while (actions[(Byte) get("menuCursor")] != action) {
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Main menu -> intro -> game, through the opening cutscene and its dialogues, until walking (41) in scene 1. */
	void newGame() {
		toMainMenu();
		chooseMenu(1);
		key(FIRE);
		key(FIRE);
		untilWalking();
	}

	/** Runs frames, pressing fire through dialogues and messages, until GameScreen walks (41) with nothing pending. */
	void untilWalking() {
		frame(3);
		// Capped at 3000 frames, after which the error names both states.
		for (int i = 0; i < 3000; i++) {
			GameScreen scene = scene();
			// Canvas state -7 is the game. Walking also needs no pending next state and no fade in
			// progress.
			if (state() == -7 && scene.state == 41 && scene.nextState == 41 && GameCanvas.fadeCounter == 0) {
				return;
			}
			if (state() == -7 && (scene.state == 46 || scene.state == 48) && scene.nextState == scene.state) {
				key(FIRE);
			} else {
				frame(1);
			}
		}
		throw new AssertionError("not walking: canvas " + state() + ", scene " + scene().state);
	}

	/** From the hero's start in scene 1, through the warp zone at (90,304) to scene 12, until walking there. */
	void warpToSceneTwelve() {
		walkTo(120, 296);
		walkTo(90, 296);
		untilWalking();
	}

	/** Walks the hero with the arrow keys (7 px a frame), first across to x, then up or down to y, to within a step; stops early if the scene leaves walking. */
	void walkTo(int x, int y) {
		walkAxis(true, x);
		walkAxis(false, y);
	}

	private void walkAxis(boolean across, int target) {
		int at = across ? hero().x : hero().y;
		// The limit of 8 is one 7 px step, so a smaller gap is not walked.
		if (Math.abs(at - target) < 8) {
			return;
		}
		int code = across ? (at < target ? RIGHT : LEFT) : (at < target ? DOWN : UP);
		canvas.keyPressed(code);
		// The key is held across frames and released on leaving walking (41) or after 300 frames.
		for (int i = 0; i < 300 && scene().state == 41; i++) {
			frame(1);
			int now = across ? hero().x : hero().y;
			// The walk may overshoot: it stops once the hero is at or past the target.
			if (code == RIGHT || code == DOWN ? now >= target : now <= target) {
				break;
			}
		}
		canvas.keyReleased(code);
		frame(1);
	}

	Sprite hero() {
		LevelMap map = scene().worldMap;
		return map.actors[map.playerIndex];
	}
}
