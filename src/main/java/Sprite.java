/*
 * Animated map entity drawn through a ResourceManager. bindResources must run before the animation
 * methods, since it resolves spriteId to a loaded type and calls reset. reset moves the sprite
 * home and picks a starting animation from state and direction. advanceFrame steps one tick,
 * tracking frames, a stalled position and end-of-cycle transitions, and paint draws the current
 * frame. setAnimation turns an action number into the type's action index and frame count.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {
	public BaseInfo info = new BaseInfo();

	public short id = -1;

	public byte kind = -1;

	public byte layer = 1;

	public byte fillMode = 0;

	public byte action = 0;

	/**
	 * Reused by getCollisionRect, so the returned array is overwritten by the next call.
	 */
	public int[] rect;

	public int x = -1;
	public int y = -1;
	public int yOffset = 0;

	public int height = 80;

	public int prevX = -1;
	public int prevY = -1;
	public byte pushMask = 15;

	public byte baseDirection = 0;

	public short frameTick = 0;
	/**
	 * Cached by setAnimation and compared against frameIndex to detect the end of a cycle.
	 */
	private int frameCount = 0;

	public short frameIndex = 0;

	public int animation = -1;

	public short spriteId = 0;

	public byte alertTimer = 0;

	public byte variant = 0;

	public int homeX = -1;

	public int homeY = -1;

	private int pauseCount = 0;
	private int actionSlot = -1;
	public byte direction = 2;

	public byte state = 0;

	public short linkId = -1;

	public byte questMarker = -1;

	public short waypointIndex = -1;

	public boolean returning = false;

	public boolean frameStalled = false;

	public byte cooldown = 0;

	public short wanderRange = 0;

	public byte speed = 0;

	public boolean frozen = false;

	/**
	 * While this is positive, advanceFrame only counts down and paint draws nothing.
	 */
	private int delayTicks = 0;
	private ResourceManager resources;
	private int resourceIndex;
	private int actionIndex;

	public Sprite(short spriteId) {
		this.rect = new int[4];
		this.spriteId = spriteId;
	}

	public final void bindResources(ResourceManager res) {
		this.resources = res;

		// A spriteId of -1 keeps the resource manager but skips the type lookup and reset.
		if (this.spriteId == -1) {
			return;
		}

		this.resourceIndex = res.findType(this.spriteId);

		reset();
	}

	public final void setAnimation(int newAction) {
		// Same action: keep the current frame position rather than restarting.
		if (this.animation == newAction) {
			return;
		}

		this.animation = newAction;
		this.frameTick = 0;
		this.frameIndex = 0;

		this.actionIndex = this.resources.findActionIndex(this.resourceIndex, this.animation);
		this.frameCount = this.resources.getFrameCount(this.resourceIndex, this.actionIndex);
	}

	public final int[] getCollisionRect(int frameState) {
		// Kind 10 keeps its stored width and height and centers them on x, y.
		if (this.kind == 10) {
			this.rect[0] = this.x - (this.rect[2] >> 1);
			this.rect[1] = this.y - (this.rect[3] >> 1);
		} else if (this.spriteId == 11 && this.id == 21 && (
				GameScreen.locationId == 102 || GameScreen.locationId == 105 ||
						GameScreen.locationId == 108 || GameScreen.locationId == 110)) {
			this.rect[0] = this.x;
			this.rect[1] = this.y - 24;
			this.rect[2] = 48;
			this.rect[3] = 48;
		} else if (this.spriteId == 13) {
			this.rect[0] = this.x - 37;
			this.rect[1] = this.y - 16;
			this.rect[2] = 60;
			this.rect[3] = 16;
		} else {
			// Default box: 24 × 24, centered horizontally on x and starting 16 above y; e.g. x
			// 100, y 200 gives (88, 184, 24, 24).
			this.rect[0] = this.x - 12;
			this.rect[1] = this.y - 16;
			this.rect[2] = 24;
			this.rect[3] = 24;
		}

		return this.rect;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		// Fixed 240 × 320 clip; drawFrame narrows it for each module.
		g.setClip(0, 0, 240, 320);

		if (this.kind == 10 && this.state == 1) {
			return;
		}

		// Action 0 is never drawn, and yOffset lifts the frame above y.
		if (this.action != 0 && this.delayTicks == 0) {
			this.resources.drawFrame(g, this.x - offsetX, this.y - this.yOffset -
					offsetY, this.resourceIndex, this.actionIndex, this.frameIndex);
		}
	}

	public final void reset() {
		this.x = this.homeX;
		this.y = this.homeY;
		this.yOffset = 0;
		this.prevX = this.x;
		this.prevY = this.y;
		this.waypointIndex = this.linkId;
		this.baseDirection = this.direction;
		// state also serves as the starting action. Its animation slot is 0, 1 or 6 + direction,
		// so state 2 facing 2 plays action 8.
		this.action = this.state;

		if (this.kind != 10) {
			switch (this.state) {
				case 0:
					this.actionSlot = 0;

					break;

				case 1:
					this.actionSlot = 1;

					break;

				case 2:
					this.actionSlot = 6 + this.direction;

					break;

				default:
					this.actionSlot = 0;

					break;
			}

			setAnimation(this.actionSlot);
		}

		// Kind 10 plays its state number directly, except state 1, which paint and advanceFrame
		// skip.
		if (this.kind == 10 && this.state != 1) {
			this.actionSlot = this.state;

			setAnimation(this.actionSlot);
		}
	}

	public final void advanceFrame() {
		if (this.delayTicks > 0) {
			this.delayTicks--;

			return;
		}

		if (this.kind == 10 && this.state == 1) {
			return;
		}

		// frameStalled records whether the position stayed the same since the previous tick.
		if (this.x == this.prevX && this.y == this.prevY) {
			this.frameStalled = true;
		} else {
			this.prevX = this.x;
			this.prevY = this.y;
			this.frameStalled = false;
		}

		this.frameTick++;

		this.frameIndex = this.resources.findFrameIndex(this.resourceIndex, this.actionIndex, this.frameTick);

		// spriteId 180 rises 8 px each tick and snaps back to homeY when its cycle ends.
		if (this.spriteId == 180) {
			this.y -= 8;
		}

		// End of cycle: action 15 switches animation for ids 123 and 124 and becomes 2, and 16
		// returns to idle action 0. Every action except 13 then restarts from frame 0, while 13
		// stays on its last frame.
		if (this.frameIndex >= this.frameCount - 1) {
			if (this.action == 15) {
				if (this.id == 123) {
					setAnimation(9);
				} else if (this.id == 124) {
					setAnimation(8);
				}

				this.action = 2;
			}

			if (this.action == 16) {
				setAnimation(0);

				this.action = 0;
			}

			if (this.action != 13) {
				if (this.spriteId == 180) {
					this.y = this.homeY;
				}

				// spriteId 181 in action 1 switches to animation 2 at the end of each cycle.
				if (this.spriteId == 181 && this.action == 1) {
					setAnimation(2);
				}

				this.frameTick = 0;
				this.frameIndex = 0;
			}
		}
	}
}
