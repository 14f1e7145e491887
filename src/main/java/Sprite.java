import javax.microedition.lcdui.Graphics;

public final class Sprite {
	public BaseInfo info = new BaseInfo();

	public short subType = -1;

	public byte kind = -1;

	public byte layer = 1;

	public byte fillMode = 0;

	public byte drawState = 0;

	public int[] bounds;

	public int screenX = -1;
	public int screenY = -1;
	public int yOffset = 0;

	public int height = 80;

	public int lastX = -1;
	public int lastY = -1;
	public byte rank = 15;

	public byte baseMode = 0;

	public short tick = 0;
	private int frameCount = 0;

	public short frame = 0;

	public int action = 0;

	public short spriteId = 0;

	public byte group = 0;

	public byte variant = 0;

	public int baseX = -1;

	public int baseY = -1;

	private int pauseCount = 0;
	private int actionSlot = -1;
	public byte speed = 2;

	public byte state = 0;

	public short linkId = -1;

	public byte target = -1;

	public short prevLink = -1;

	public boolean looping = false;

	public boolean frameStalled = false;

	public byte hitCount = 0;

	public short stepCount = 0;

	public byte pose = 0;

	public boolean hidden = false;

	private int delayTicks = 0;
	private ResourceManager resources;
	private int resourceIndex;
	private int actionIndex;

	public Sprite(short spriteId) {
		this.bounds = new int[4];
		this.spriteId = spriteId;
	}

	public final void bindResources(ResourceManager res) {
		this.resources = res;

		if (this.spriteId == -1) {
			return;
		}

		this.resourceIndex = res.findType(this.spriteId);

		reset();
	}

	public final void setAction(int newAction) {
		if (this.action == newAction) {
			return;
		}

		this.action = newAction;
		this.tick = 0;
		this.frame = 0;

		this.actionIndex = this.resources.findActionIndex(this.resourceIndex, this.action);
		this.frameCount = this.resources.getFrameCount(this.resourceIndex, this.actionIndex);
	}

	public final int[] getBounds(int frameState) {
		if (this.kind == 10) {
			this.bounds[0] = this.screenX - (this.bounds[2] >> 1);
			this.bounds[1] = this.screenY - (this.bounds[3] >> 1);
		} else if (this.spriteId == 11 && this.subType == 21 && (
				GameScreen.locationId == 102 || GameScreen.locationId == 105 ||
						GameScreen.locationId == 108 || GameScreen.locationId == 110)) {
			this.bounds[0] = this.screenX;
			this.bounds[1] = this.screenY - 24;
			this.bounds[2] = 48;
			this.bounds[3] = 48;
		} else if (this.spriteId == 13) {
			this.bounds[0] = this.screenX - 37;
			this.bounds[1] = this.screenY - 16;
			this.bounds[2] = 60;
			this.bounds[3] = 16;
		} else {
			this.bounds[0] = this.screenX - 12;
			this.bounds[1] = this.screenY - 16;
			this.bounds[2] = 24;
			this.bounds[3] = 24;
		}

		return this.bounds;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		g.setClip(0, 0, 240, 320);

		if (this.kind == 10 && this.state == 1) {
			return;
		}

		if (this.drawState != 0 && this.delayTicks == 0) {
			this.resources.drawFrame(g, this.screenX - offsetX, this.screenY - this.yOffset -
					offsetY, this.resourceIndex, this.actionIndex, this.frame);
		}
	}

	public final void reset() {
		this.screenX = this.baseX;
		this.screenY = this.baseY;
		this.yOffset = 0;
		this.lastX = this.screenX;
		this.lastY = this.screenY;
		this.prevLink = this.linkId;
		this.baseMode = this.speed;
		this.drawState = this.state;

		if (this.kind != 10) {
			switch (this.state) {
				case 0:
					this.actionSlot = 0;

					break;

				case 1:
					this.actionSlot = 1;

					break;

				case 2:
					this.actionSlot = 6 + this.speed;

					break;

				default:
					this.actionSlot = 0;

					break;
			}

			setAction(this.actionSlot);
		}

		if (this.kind == 10 && this.state != 1) {
			this.actionSlot = this.state;

			setAction(this.actionSlot);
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

		if (this.screenX == this.lastX && this.screenY == this.lastY) {
			this.frameStalled = true;
		} else {
			this.lastX = this.screenX;
			this.lastY = this.screenY;
			this.frameStalled = false;
		}

		this.tick++;

		this.frame = this.resources.findFrameIndex(this.resourceIndex, this.actionIndex, this.tick);

		if (this.spriteId == 180) {
			this.screenY -= 8;
		}

		if (this.frame >= this.frameCount - 1) {
			if (this.drawState == 15) {
				if (this.subType == 123) {
					setAction(9);
				} else if (this.subType == 124) {
					setAction(8);
				}

				this.drawState = 2;
			}

			if (this.drawState == 16) {
				setAction(0);

				this.drawState = 0;
			}

			if (this.drawState != 13) {
				if (this.spriteId == 180) {
					this.screenY = this.baseY;
				}

				if (this.spriteId == 181 && this.drawState == 1) {
					setAction(2);
				}

				this.tick = 0;
				this.frame = 0;
			}
		}
	}
}
