/**
 * Keeps a 240 by 320 pixel view over the level, centred on one actor or, while panning is set, on
 * the point rawTargetX/rawTargetY, and clamped to scroll bounds taken from the map size. reset
 * computes those bounds and snaps to the player, so it has to run before follow or update. update
 * then recomputes x and y each frame, records movement direction in dirFlags and copies the
 * position into viewRect.
 */
public final class Camera {
	private LevelMap world;
	private int focusIndex;
	private int targetX;
	private int targetY;
	private int mode;
	private int dirFlags;
	public int x;
	public int y;
	private int[] viewRect;
	private int maxX;
	private int maxY;
	private int minX;
	private int minY;
	public int rawTargetX;
	public int rawTargetY;
	public int prevRawX;
	public int prevRawY;
	public boolean panning;
	public boolean resumePanning;
	public short waypoint;

	public Camera(LevelMap world) {
		this.world = world;
		targetX = -1;
		targetY = -1;
		mode = -1;
		viewRect = new int[4];
		// View width and height; the 120 and 160 subtracted below are half of these, which puts
		// the focus point at the view centre.
		viewRect[2] = 240;
		viewRect[3] = 320;
		focusIndex = -1;
		panning = false;
		resumePanning = false;
		waypoint = -1;
		prevRawX = -1;
		prevRawY = -1;
	}

	public final void reset() {
		mode = -1;
		focusIndex = world.playerIndex;
		int i = 5;
		// mode was just set to -1, so this branch always runs.
		if (i != mode) {
			mode = i;
			if ((world.mapCols << world.shiftX) >= this.viewRect[2]) {
				minX = 0;
				maxX = ((world.mapCols << world.shiftX) - this.viewRect[2]);
			} else {
				// A map narrower than the view pins both bounds to one negative value: 160 pixels
				// wide gives (160 - 240) >> 1 = -40, so x stays at -40 and the map sits centred.
				minX = (((world.mapCols << world.shiftX) - this.viewRect[2]) >> 1);
				maxX = minX;
			}
			if ((world.mapRows << world.shiftY) >= this.viewRect[3]) {
				minY = 0;
				maxY = ((world.mapRows << world.shiftY) - this.viewRect[3]);
			} else {
				minY = (((world.mapRows << world.shiftY) - this.viewRect[3]) >> 1);
				maxY = minY;
			}

			// An actor at x 500 on a 1000-pixel map gives 500 - 120 = 380, inside 0..760, so
			// targetX is 380.
			targetX = Math.min(Math.max(world.actors[focusIndex].x - 120,
					minX), maxX);
			targetY = Math.min(Math.max(world.actors[focusIndex].y - 160,
					minY), maxY);

			dirFlags = 0;
			x = targetX;
			y = targetY;
			viewRect[0] = x;
			viewRect[1] = y;
		}
	}

	/**
	 * Jumps straight to the new actor with no easing, clamped by the bounds from the last reset.
	 */
	public final void follow(int actorIndex) {
		focusIndex = actorIndex;
		targetX = Math
				.min(Math.max((world.actors[focusIndex].x - 120), minX), maxX);
		targetY = Math
				.min(Math.max((world.actors[focusIndex].y - 160), minY), maxY);

		dirFlags = 0;
		x = targetX;
		y = targetY;
		viewRect[0] = x;
		viewRect[1] = y;
	}

	public final void update() {

		if (!panning) {
			x = Math.min(Math.max((world.actors[focusIndex].x - 120), minX),
					maxX);
			y = Math.min(Math.max((world.actors[focusIndex].y - 160), minY),
					maxY);
			// Direction is recorded only while the view can still scroll on that axis; at a bound
			// dirFlags keeps its old bits.
			if (x != minX && x != maxX) {
				if (world.actors[focusIndex].x > world.actors[focusIndex].prevX) {
					// Moving right leaves only bit 0 of the two low bits set, moving left sets
					// both and standing still clears both; the vertical step below then rewrites
					// bit 1 on its own.
					dirFlags = (dirFlags & -0x4) | 0x1;
				} else if (world.actors[focusIndex].x < world.actors[focusIndex].prevX) {
					dirFlags = (dirFlags & -0x2) | 0x3;
				} else {
					dirFlags = (dirFlags & -0x2) & -0x4;
				}
			}
			if (y != minY && y != maxY) {
				if (world.actors[focusIndex].y > world.actors[focusIndex].prevY) {
					dirFlags |= 0x2;
				} else if (world.actors[focusIndex].y < world.actors[focusIndex].prevY) {
					dirFlags &= -0x3;
				} else {
					dirFlags &= -0x3;
				}
			}
		} else {
			// While panning, the view follows the raw point, compared against the raw point saved
			// at the end of this branch.
			x = Math.min(Math.max((rawTargetX - 120), minX), maxX);
			y = Math.min(Math.max((rawTargetY - 160), minY), maxY);
			if (x != minX && x != maxX) {
				if (rawTargetX > prevRawX) {
					dirFlags = (dirFlags & -0x4) | 0x1;
				} else if (rawTargetX < prevRawX) {
					dirFlags = (dirFlags & -0x2) | 0x3;
				} else {
					dirFlags = (dirFlags & -0x2) & -0x4;
				}
			}
			if (y != minY && y != maxY) {
				if (rawTargetY > prevRawY) {
					dirFlags |= 0x2;
				} else if (rawTargetY < prevRawY) {
					dirFlags &= -0x3;
				} else {
					dirFlags &= -0x3;
				}
			}
			prevRawX = rawTargetX;
			prevRawY = rawTargetY;
		}

		if (viewRect[0] != x || viewRect[1] != y) {
			viewRect[0] = x;
			viewRect[1] = y;
		}
	}

}
