/*
 * Runs a turn-based battle screen. prepare picks the foe (a scripted boss matched in BOSSES by
 * scene and pendingBranch, or the map enemy that was touched), loads sprite types and builds foe
 * and party sprites. tick advances animations and countdowns, update applies the queued nextState
 * and plays the enemy turn, keyPressed drives the party menus, and paint draws field and panels.
 * Player turns run command, choose, act, then nextActor; after the last party slot the foes strike
 * in order, until win or LOSE. The statics isFlashing and frameCounter, together with wait, hold
 * off input and enemy turns while effects play.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScene {
	// sub-states
	private static final int COMMAND = 0, FOE = 1, SKILL = 2, ITEM = 3, ALLY = 4, ENEMY = 5, WIN = 6, LOSE = 7, SHOP = 8;

	// scripted battles: sceneId, pendingBranch, follow-up chain; the boss is 268 + row (at most 278)
	private static final int[][] BOSSES = { { 3, 1, 100 }, { 7, 1, 100 }, { 10, 1, 200 }, { 18, 1, 100 },
			{ 13, 1, 100 }, { 13, 2, 150 }, { 30, 1, 100 }, { 22, 1, 100 }, { 31, 1, 100 }, { 35, 1, 100 },
			{ 36, 1, 100 }, { 29, 1, 100 }, { 5, 1, 100 } };

	/**
	 * Set by act for flashing skill effects; while true, keyPressed ignores keys and update skips
	 * the enemy turn.
	 */
	public static boolean isFlashing;
	/**
	 * Counts down once per tick; any value above zero blocks input and enemy turns just as wait
	 * does.
	 */
	public static int frameCounter;

	/**
	 * update ends the battle through leave once this equals 10; prepare resets it to 0.
	 */
	public int phase;
	/**
	 * A change is queued in nextState and applied at the start of update, which keeps the old
	 * value in previousState.
	 */
	public int state, nextState, previousState;
	public int resultFlag;

	private GameScreen game;
	private ResourceManager res;

	private SpriteInstance[] foes;
	/**
	 * Equals the length of foes while a battle is loaded and drops to 0 after finish.
	 */
	private int foeCount;
	/**
	 * Member index per party slot, or -1 for an empty slot; formation value 201 gives member 1.
	 */
	private int[] members = new int[3];
	private Sprite[] partySprites = new Sprite[3];

	/**
	 * actor is the party slot choosing a move; target indexes foes or party slots depending on
	 * state; mode keeps the confirmed command cursor; turn is the next foe to strike; wait counts
	 * ticks before the next input or strike; node is the follow-up chain of a scripted battle and
	 * -1 otherwise.
	 */
	private int actor, target, cursor, mode, skill, itemIndex, turn, wait, node;
	private short savedTalkTargetId;

	/**
	 * Result lines for the WIN panel; addLine drops any text past nine entries.
	 */
	private String[] lines = new String[9];
	private int lineCount;

	public BattleScene(GameScreen game) {
		this.game = game;
	}

	public final void prepare() {
		this.phase = 0;
		this.resultFlag = 0;
		this.state = this.nextState = this.previousState = COMMAND;
		this.wait = 0;
		this.node = -1;
		isFlashing = false;
		frameCounter = 0;

		// Fallback foe type, used when no boss row or touched enemy supplies one.
		short foeId = 220;
		int count = 1;
		if (this.game.pendingBranch > 0) {
			// The loop does not stop at the first match, so the last matching row wins; rows 10,
			// 11 and 12 would give 278, 279 and 280, and all are clamped to 278.
			for (int r = 0; r < BOSSES.length; r++) {
				if (BOSSES[r][0] == GameScreen.sceneId && BOSSES[r][1] == this.game.pendingBranch) {
					foeId = (short) Math.min(268 + r, 278);
					this.node = BOSSES[r][2];
				}
			}
		} else {
			// the touched enemy: GameScreen hid it and set its alertTimer to 100
			for (int i = 0; i < this.game.worldMap.actorCount; i++) {
				Sprite other = this.game.worldMap.actors[i];
				// If several actors match, the last one in the array decides the foe type; an id
				// outside 220..278 falls back to 220 below.
				if (other.kind == 1 && other.action == 0 && other.alertTimer == 100) {
					foeId = other.spriteId;
				}
			}
			if (foeId < 220 || foeId > 278) {
				foeId = 220;
			}
			// Random encounters field one more than randomIndex(3) copies of the same foe, while
			// boss fights keep a single one.
			count = 1 + Drawing.randomIndex(3);
		}

		// Sixteen slots suffice: one foe, up to three members and ten effect types make at most
		// 14.
		short[] types = new short[16];
		int n = 0;
		types[n++] = foeId;
		for (int k = 0; k < 3; k++) {
			// A formation value below 200 marks an empty slot; otherwise the value is both the
			// member's sprite type and 200 plus its member index.
			this.members[k] = ItemStore.formation[k] < 200 ? -1 : ItemStore.formation[k] - 200;
			if (this.members[k] >= 0) {
				types[n++] = ItemStore.formation[k];
			}
		}
		// Loads effect types 152..157, 160 and 164..166; act maps every other skill effect to 155,
		// so spawnEffect never asks for a type that was not loaded here.
		for (short t = 152; t <= 166; t++) {
			if (t < 158 || t == 160 || t > 163) {
				types[n++] = t;
			}
		}
		// The resources must exist before unit() runs, because each sprite binds to this manager.
		this.res = new ResourceManager();
		this.res.loadResources(n, types);

		this.foeCount = count;
		this.foes = new SpriteInstance[count];
		for (int i = 0; i < count; i++) {
			// Foes stand at x 60 and party members at x 180, 55 apart from y 90, so three units
			// sit at 90, 145 and 200.
			this.foes[i] = new SpriteInstance(foeId, unit(foeId, 60, 90 + i * 55));
		}
		for (int k = 0; k < 3; k++) {
			this.partySprites[k] = this.members[k] < 0 ? null : unit(ItemStore.formation[k], 180, 90 + k * 55);
		}
		GameCanvas.loader.loadQueued();

		// Starting at -1 lets nextActor land on the first living slot; if none lives it queues
		// ENEMY, which the check below replaces with LOSE.
		this.actor = -1;
		nextActor();
		if (!alive(0) && !alive(1) && !alive(2)) {
			this.nextState = LOSE;
		}
	}

	public final void tick() {
		if (this.res == null)
			return;

		for (int i = 0; i < this.foeCount; i++) {
			this.foes[i].sprite.advanceFrame();
		}
		for (int k = 0; k < 3; k++) {
			if (this.partySprites[k] != null) {
				this.partySprites[k].advanceFrame();
			}
		}
		// 161..163 belong to the map and stay frozen
		for (int i = 0; i < 10; i++) {
			FloatingText effect = this.game.worldMap.effects[i];
			if (effect.state != 0 && (effect.type < 161 || effect.type > 163)) {
				effect.update();
			}
		}

		// While the timer runs the offset alternates between 2 on even frameTick and -2 on odd,
		// and it is zeroed on the frame the timer reaches 0.
		if (GameScreen.shakeTimer > 0) {
			if (--GameScreen.shakeTimer > 0) {
				GameScreen.shakeOffset = 2 - ((GameCanvas.frameTick & 1) << 2);
			} else {
				GameScreen.shakeOffset = 0;
			}
		}
		if (frameCounter > 0) {
			frameCounter--;
		}
		// act and each enemy strike set wait to 15, so 15 ticks pass before the next input or
		// strike.
		if (this.wait > 0) {
			this.wait--;
		}
	}

	public final void update() {
		if (this.res == null)
			return;

		// Switching here means a state chosen in keyPressed takes effect on the next update;
		// leaving SHOP restores the talk target saved in command and drops the shop image
		// reference.
		if (this.nextState != this.state) {
			this.previousState = this.state;
			this.state = this.nextState;
			if (this.previousState == SHOP) {
				this.game.talkTargetId = this.savedTalkTargetId;
				ImageCache.releaseImage(this.game.menu17Image);
				this.game.menu17Image = -1;
			}
		}
		if (this.phase == 10) {
			leave();
			return;
		}
		if (this.state != ENEMY || this.wait > 0 || isFlashing || frameCounter > 0)
			return;

		// enemy turn: one living foe strikes every 15 frames
		if (!alive(0) && !alive(1) && !alive(2)) {
			this.nextState = LOSE;
			return;
		}
		// Fallen foes are skipped without using a turn; once turn passes the last foe, control
		// returns to the first living party slot.
		while (this.turn < this.foeCount && this.foes[this.turn].hp == 0) {
			this.turn++;
		}
		if (this.turn == this.foeCount) {
			this.actor = -1;
			nextActor();
			return;
		}
		strike(this.foes[this.turn++]);
		this.wait = 15;
	}

	public final void paint(Graphics g) {
		if (this.res == null)
			return;

		g.setClip(0, 0, 240, 320);
		g.setColor(2111520);
		g.fillRect(0, 0, 240, 320);
		// Fallen foes and fallen members are not drawn, and the whole field shifts by shakeOffset.
		for (int i = 0; i < this.foeCount; i++) {
			if (this.foes[i].hp > 0) {
				this.foes[i].sprite.paint(g, GameScreen.shakeOffset, 0);
			}
		}
		for (int k = 0; k < 3; k++) {
			if (alive(k)) {
				this.partySprites[k].paint(g, GameScreen.shakeOffset, 0);
			}
		}
		for (int i = 0; i < 10; i++) {
			FloatingText effect = this.game.worldMap.effects[i];
			if (effect.state != 0 && (effect.type < 161 || effect.type > 163)) {
				effect.draw(g, 0, 0);
			}
		}

		Drawing.drawTiledFrame(g, ImageCache.images[this.game.menu1Image], 0, 230, 240, 90);
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.smallFont);
		// Three status columns start at x 10, 86 and 162; a fallen member's text turns gray
		// instead of white.
		for (int k = 0; k < 3; k++) {
			int m = this.members[k];
			if (m >= 0) {
				g.setColor(alive(k) ? 16777215 : 8421504);
				g.drawString(Strings.characterNames[m], 10 + k * 76, 240, Graphics.TOP | Graphics.LEFT);
				g.drawString(Strings.labels[21] + ItemStore.hp[m] + "/" + ItemStore.maxHp[m], 10 + k * 76, 240 + GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
				g.drawString(Strings.labels[22] + ItemStore.mp[m] + "/" + ItemStore.maxMp[m], 10 + k * 76, 240 + (GameCanvas.lineHeight << 1), Graphics.TOP | Graphics.LEFT);
			}
		}

		switch (this.state) {
			case COMMAND:
				arrow(g, this.partySprites[this.actor]);
				Drawing.drawTiledFrame(g, ImageCache.images[this.game.menu1Image], 80, 80, 80, (GameCanvas.lineHeight << 2) + 16);
				g.setClip(0, 0, 240, 320);
				// The highlighted command is drawn yellow; the four entries come from systemTexts
				// 1..4.
				for (int i = 0; i < 4; i++) {
					g.setColor(i == this.cursor ? 16776960 : 16777215);
					g.drawString(Strings.systemTexts[1 + i], 120, 88 + i * GameCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case SKILL:
			case ITEM:
				arrow(g, this.partySprites[this.actor]);
				Drawing.drawTiledFrame(g, ImageCache.images[this.game.menu1Image], 52, 76, 116, 116);
				// The list kind passed to MarketScreen is 5 for skills and 6 for items.
				MarketScreen.paintItemList(g, (byte) (this.state == SKILL ? 5 : 6));
				break;
			case FOE:
				arrow(g, this.foes[this.target].sprite);
				break;
			case ALLY:
				arrow(g, this.partySprites[this.target]);
				break;
			case SHOP:
				this.game.menuPanel.paintShop(g);
				break;
			case WIN:
			case LOSE:
				Drawing.drawTiledFrame(g, ImageCache.images[this.game.menu1Image], 20, 20, 200, 200);
				g.setClip(0, 0, 240, 320);
				g.setColor(16776960);
				g.drawString(Strings.systemTexts[this.state == WIN ? 5 : 6], 120, 30, Graphics.TOP | Graphics.HCENTER);
				g.setColor(16777215);
				// Only the WIN panel lists rewards; LOSE shows just its title.
				for (int i = 0; this.state == WIN && i < this.lineCount; i++) {
					g.drawString(this.lines[i], 30, 34 + (i + 1) * GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
				}
				break;
		}
	}

	public final void keyPressed(int key) {
		// Keys are ignored while a turn delay, flashing effect or frame countdown runs, so a press
		// cannot start a second action mid-animation.
		if (this.res == null || this.wait > 0 || isFlashing || frameCounter > 0)
			return;

		boolean ok = key == 5 || key == 10;
		switch (this.state) {
			case COMMAND:
				if (key == 2 || key == 8) {
					// The mask wraps the cursor modulo 4, so adding 3 steps back: from 0, up gives
					// 3, and from 3, down gives 0.
					this.cursor = (this.cursor + (key == 2 ? 3 : 1)) & 3;
				} else if (ok) {
					command();
				}
				break;
			case SKILL:
			case ITEM:
				if (key == 2 || key == 8) {
					GameCanvas.slotMenu.moveSelection(key);
				} else if (key == 11) {
					this.nextState = COMMAND;
				} else if (ok) {
					choose();
				}
				break;
			case FOE:
			case ALLY:
				if (key == 2 || key == 4 || key == 6 || key == 8) {
					// Keys 2 and 4 step to the previous living target, 6 and 8 to the next,
					// wrapping around.
					this.target = pick(this.state == FOE, this.target, key == 2 || key == 4 ? -1 : 1);
				} else if (key == 11) {
					this.nextState = COMMAND;
				} else if (ok) {
					act();
				}
				break;
			case SHOP:
				this.game.menuPanel.handleShopKey(key);
				break;
			case WIN:
				if (ok) {
					leave();
				}
				break;
			case LOSE:
				if (ok) {
					// Cleanup runs before the game is handed state 45.
					finish();
					this.game.nextState = 45;
				}
				break;
		}
	}

	/**
	 * The null check makes repeated calls no-ops; effects of types 161..163 keep running for the
	 * map.
	 */
	public final void finish() {
		if (this.res == null)
			return;

		for (int i = 0; i < 10; i++) {
			if (this.game.worldMap.effects[i].type < 161 || this.game.worldMap.effects[i].type > 163) {
				this.game.worldMap.effects[i].state = 0;
			}
		}
		this.res.release();
		this.res = null;
		this.foes = null;
		this.foeCount = 0;
		for (int k = 0; k < 3; k++) {
			this.partySprites[k] = null;
		}
		isFlashing = false;
		frameCounter = 0;
		GameScreen.shakeTimer = 0;
		GameScreen.shakeOffset = 0;
	}

	public final void setActorAction(int unit, byte action) {
		// Unit numbers outside the foe range are ignored.
		if (unit >= 0 && unit < this.foeCount) {
			this.foes[unit].sprite.setAnimation(action);
			this.foes[unit].sprite.action = action;
		}
	}

	/**
	 * Builds a battle sprite at its home position; res must already be set.
	 */
	private Sprite unit(short type, int x, int y) {
		Sprite sprite = new Sprite(type);
		sprite.kind = 1;
		sprite.state = 1;
		sprite.homeX = x;
		sprite.homeY = y;
		sprite.bindResources(this.res);
		return sprite;
	}

	/**
	 * Empty slots count as not alive, which keeps them out of targeting and turn order.
	 */
	private boolean alive(int k) {
		return this.members[k] >= 0 && ItemStore.hp[this.members[k]] > 0;
	}

	// next living foe (or party slot) after `from` in direction `dir`; `from` when there is none
	private int pick(boolean foe, int from, int dir) {
		int n = foe ? this.foeCount : 3;
		for (int i = 1; i <= n; i++) {
			// The double modulo keeps negative values in range: from 0 with dir -1 and n 3 gives
			// ((-1 % 3) + 3) % 3 = 2. Searching from -1 with dir 1 starts at index 0, and a result
			// of -1 then means no foe lives, which act uses to detect victory.
			int t = ((from + dir * i) % n + n) % n;
			if (foe ? this.foes[t].hp > 0 : alive(t)) {
				return t;
			}
		}
		return from;
	}

	private void arrow(Graphics g, Sprite sprite) {
		// The arrow is drawn 64 pixels above the sprite's position.
		Drawing.drawArrow(g, sprite.x - 4, sprite.y - 64, 8, 8, 2, 16776960, 16777215);
	}

	private void nextActor() {
		do {
			// Empty and fallen slots are skipped; passing slot 2 hands the round to the foes,
			// starting at foe 0.
			this.actor++;
		} while (this.actor < 3 && !alive(this.actor));

		if (this.actor < 3) {
			this.cursor = 0;
			this.nextState = COMMAND;
		} else {
			this.turn = 0;
			this.nextState = ENEMY;
		}
	}

	private void command() {
		// act treats mode 0 as a plain attack, 2 as an item and any other value as a skill.
		this.mode = this.cursor;
		if (this.cursor == 0) {
			this.target = pick(true, -1, 1);
			this.nextState = FOE;
		} else if (this.cursor == 1) {
			this.game.menuPanel.loadSkills(this.members[this.actor]);
			this.nextState = SKILL;
		} else if (this.cursor == 2) {
			this.game.menuPanel.refreshList();
			this.nextState = ITEM;
		} else {
			// battle shop: MarketScreen doubles the prices while nextState is 42
			byte place = GameScreen.locationId;
			// locationId and talkTargetId are swapped only for initShop; locationId is restored at
			// once, while talkTargetId is restored by update when SHOP is left.
			this.savedTalkTargetId = this.game.talkTargetId;
			GameScreen.locationId = 127;
			this.game.talkTargetId = 1;
			this.game.menu17Image = ImageCache.addImage("menu_17");
			GameCanvas.loader.ensureLoaded(this.game.menu17Image);
			MarketScreen.screen = 7;
			this.game.menuPanel.initShop();
			GameScreen.locationId = place;
			this.nextState = SHOP;
		}
	}

	private void choose() {
		int m = this.members[this.actor];
		// The chosen list row maps through slotIndices to an item index or a skill slot.
		int slot = MarketScreen.slotIndices[GameCanvas.slotMenu.selectedIndex];

		if (this.state == ITEM) {
			if (slot >= 0 && slot < ItemStore.items.length && ItemStore.items[slot] != null) {
				this.itemIndex = slot;
				// Starting the search at actor - 1 makes the actor the first candidate: actor 1
				// checks slot 1 first.
				this.target = pick(false, this.actor - 1, 1);
				this.nextState = ALLY;
			}
			return;
		}
		// An empty skill slot or too little MP for column 1 of the skill row leaves the menu open.
		if (slot < 0 || ItemStore.slotIds[m][slot] < 0 || ItemStore.mp[m] < GameData.skillTable[ItemStore.slotIds[m][slot]][1])
			return;

		boolean heal = ItemStore.slotSources[m][slot] == 25 || ItemStore.slotSources[m][slot] == 28;
		this.skill = slot;
		// A nonzero column 2 skips targeting and acts on every living foe or ally at once.
		if (GameData.skillTable[ItemStore.slotIds[m][slot]][2] != 0) {
			act();
		} else {
			this.target = pick(!heal, heal ? this.actor - 1 : -1, 1);
			this.nextState = heal ? ALLY : FOE;
		}
	}

	private void act() {
		int m = this.members[this.actor];

		if (this.mode == 0) {
			hit(m, this.target, 0, 155);
		} else if (this.mode == 2) {
			ActionEntry item = ItemStore.items[this.itemIndex];
			int[] gain = BattleFormulas.applyConsumable(item, (byte) this.members[this.target], true);
			ItemStore.removeItem(item, 1);
			showGain(this.target, gain[0], gain[1]);
		} else {
			int[] row = GameData.skillTable[ItemStore.slotIds[m][this.skill]];
			int source = ItemStore.slotSources[m][this.skill];
			// An effect outside the loaded types falls back to 155: 0 or 158 both become 155,
			// while 160 stays.
			int effect = row[3] < 152 || row[3] > 166 || row[3] > 157 && row[3] < 164 && row[3] != 160 ? 155 : row[3];

			ItemStore.mp[m] -= row[1];
			if (source == 25 || source == 28) {
				int[] base = source == 25 ? ItemStore.maxHp : ItemStore.maxMp;
				int[] current = source == 25 ? ItemStore.hp : ItemStore.mp;
				for (int k = 0; k < 3; k++) {
					if (alive(k) && (row[2] != 0 || k == this.target)) {
						// Values above 100 are flat amounts, others a percentage of the maximum:
						// with maximum 200, 30 restores 60 and 150 restores 150, capped at the
						// maximum.
						int amount = row[4] > 100 ? row[4] : base[this.members[k]] * row[4] / 100;
						current[this.members[k]] = Math.min(current[this.members[k]] + amount, base[this.members[k]]);
						showGain(k, source == 25 ? amount : 0, source == 28 ? amount : 0);
					}
				}
			} else {
				// Each skill level above 1 adds the step: base 19, step 2, level 3 gives 19 + 2 *
				// 2 = 23.
				int power = row[4] + (ItemStore.skillLevels[m][this.skill] - 1) * row[5];
				for (int i = 0; i < this.foeCount; i++) {
					if (this.foes[i].hp > 0 && (row[2] != 0 || i == this.target)) {
						hit(m, i, power, effect);
					}
				}
				// FloatingText clears the flag (and sets frameCounter) when these effects end
				isFlashing = effect < 155 || effect == 160 || effect > 164;
			}
		}

		this.wait = 15;
		// wait is set before the victory check, so the WIN panel waits out the same 15 ticks as a
		// normal next turn.
		if (pick(true, -1, 1) == -1) {
			win();
		} else {
			nextActor();
		}
	}

	private void hit(int m, int i, int power, int effect) {
		// critChance is compared with a roll out of 100, so it acts as a percent; flag 1 marks a
		// critical hit and 0 a normal one.
		boolean critical = Drawing.randomIndex(100) < ItemStore.critChance[m];
		int damage = BattleFormulas.calcHitDamage((byte) m, this.foes[i], (byte) (critical ? 1 : 0), power);
		Sprite sprite = this.foes[i].sprite;

		// HP is floored at 0, and the damage number floats 50 pixels above the foe.
		this.foes[i].hp = Math.max(0, this.foes[i].hp - damage);
		this.game.spawnEffect((short) effect, 0, sprite.x, sprite.y, this.res, (short) 0);
		this.game.spawnTextEffect(0, damage, sprite.x, sprite.y - 50, null, (short) 0, null);
	}

	private void strike(SpriteInstance foe) {
		int k;
		// Retries until it lands on a living member; update makes sure one exists before calling
		// strike.
		do {
			k = Drawing.randomIndex(3);
		} while (!alive(k));

		int m = this.members[k];
		Sprite sprite = this.partySprites[k];
		// A dodge shows systemTexts[0] and costs no HP.
		if (Drawing.randomIndex(100) < ItemStore.dodgeChance[m]) {
			this.game.spawnTextEffect(2, 0, sprite.x, sprite.y - 50, Strings.systemTexts[0], (short) 0, null);
			return;
		}

		// Foe attacks pass flag 3 for rolls below 5 out of 100 and flag 2 otherwise, against 1 and
		// 0 in hit.
		int damage = BattleFormulas.calcHitDamage((byte) m, foe, (byte) (Drawing.randomIndex(100) < 5 ? 3 : 2), 0);
		ItemStore.hp[m] = Math.max(0, ItemStore.hp[m] - damage);
		this.game.spawnEffect((short) 155, 0, sprite.x, sprite.y, this.res, (short) 0);
		this.game.spawnTextEffect(0, damage, sprite.x, sprite.y - 50, null, (short) 0, null);
	}

	private void showGain(int k, int hp, int mp) {
		Sprite sprite = this.partySprites[k];
		// HP and MP numbers sit 20 pixels apart, so both can show at once.
		if (hp > 0) {
			this.game.spawnTextEffect(6, hp, sprite.x, sprite.y - 50, null, (short) 0, null);
		}
		if (mp > 0) {
			this.game.spawnTextEffect(7, mp, sprite.x, sprite.y - 30, null, (short) 0, null);
		}
	}

	private void win() {
		int gold = 0;
		this.lineCount = 0;
		// Every foe rolls gold and four possible drops; a null drop adds nothing.
		for (int i = 0; i < this.foeCount; i++) {
			short id = this.foes[i].id;
			gold += BattleFormulas.rollGold(id);
			drop(BattleFormulas.randomSmallDrop(id));
			drop(BattleFormulas.randomDrop(id));
			drop(BattleFormulas.stageDrop(id));
			drop(BattleFormulas.randomMaterialCard());
		}
		ItemStore.gold += gold;
		// The gold line follows all drop lines, and only nine lines fit, so surplus lines are lost
		// from the panel while the items still reach the inventory.
		addLine(Strings.systemTexts[14] + gold);

		for (int k = 0; k < 3; k++) {
			int m = this.members[k];
			if (m < 0) {
				continue;
			}
			// Fallen members are revived with 1 HP, even at the level cap.
			if (ItemStore.hp[m] == 0) {
				ItemStore.hp[m] = 1;
			}
			if (ItemStore.levels[m] >= 60) {
				continue;
			}
			// the EXP reward of each foe: (member level, enemy level, enemy id)
			for (int i = 0; i < this.foeCount; i++) {
				ItemStore.exp[m] += BattleFormulas.calcExpReward(ItemStore.levels[m], this.foes[i].level, this.foes[i].id);
			}
			// Leftover EXP carries over: with 250 EXP and 100 needed, the member rises once with
			// 150 left and again if the next level needs 150 or less; the loop stops at level 60
			// and stats are updated once afterward.
			int needed = BattleFormulas.calcRequiredExp(ItemStore.levels[m]);
			if (ItemStore.exp[m] >= needed) {
				do {
					ItemStore.exp[m] -= needed;
					ItemStore.levels[m]++;
					needed = BattleFormulas.calcRequiredExp(ItemStore.levels[m]);
				} while (ItemStore.exp[m] >= needed && ItemStore.levels[m] < 60);
				ItemStore.updateStats((byte) m);
				addLine(Strings.characterNames[m] + Strings.systemTexts[13] + ItemStore.levels[m]);
			}
		}

		// a scripted battle queues its follow-up chain; it runs once the map is back
		if (this.game.pendingBranch > 0) {
			ScriptScheduler.startScript(this.node);
		}
		this.nextState = WIN;
	}

	private void drop(ActionEntry entry) {
		if (entry != null) {
			ItemStore.addItem(entry);
			addLine(Strings.notices[0] + Strings.itemNames[entry.getBaseId()]);
		}
	}

	private void addLine(String text) {
		if (this.lineCount < this.lines.length) {
			this.lines[this.lineCount++] = text;
		}
	}

	private void leave() {
		finish();
		// Clearing pendingBranch sends the next prepare down the random-encounter path unless
		// something sets it again.
		this.game.pendingBranch = 0;
		this.game.nextState = 41;
	}
}
