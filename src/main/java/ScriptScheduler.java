/**
 * Runs script entries through up to 32 concurrent slots, all in static state shared by every
 * instance. Entries are pushed into a table of 128, then started by id: each matching entry takes
 * a free slot, waits one update, runs through engine.executeCommand once the quest at trigger >>>
 * 3 has status 4, and when finished queues the entries whose id equals its next field. Commands
 * may call delay or current while they run, because cursor points at the slot being executed.
 */
public final class ScriptScheduler {
	private static GameScreen engine;
	/**
	 * Row 0 holds each slot's index into scripts; row 1 its state: -3 free, -2 queued this update,
	 * -1 ready, 0 finished, above 0 updates left to wait.
	 */
	private static int[][] slots;
	/**
	 * Slot taken by the most recent entry enqueueChildren placed; resume reads it.
	 */
	private static int queuedSlot;
	private static short pendingId;
	private static int cursor;
	private static int count;
	private static BaseInfo[] scripts;
	private static boolean dirty;

	public ScriptScheduler(GameScreen screen) {
		// Every field is static, so building a second scheduler wipes the slots and scripts of the
		// first.
		engine = screen;
		scripts = new BaseInfo[128];
		count = 0;
		slots = new int[2][32];
		resetSlots();
	}

	public static void resetSlots() {
		int i = 31;
		while (i >= 0) {
			slots[0][i] = -3;
			slots[1][i--] = -3;
		}
		clearScripts();
	}

	public static void clearScripts() {
		int i = 127;
		while (i >= 0) {
			scripts[i--] = null;
		}
		count = 0;
	}

	public static void push(BaseInfo script) {
		// Entries beyond 128 are dropped with a message and the caller is not told.
		if (count >= 128) {
			System.out.println("Script Error: script(id:" + script.id
					+ ") larger than script tree.");
			return;
		}
		scripts[count++] = script;
	}

	public static void update() {
		int i = 31;
		while (i >= 0) {
			// Entries queued since the last update move from -2 to -1 here, so a newly started
			// entry first runs on the following update, not in the pass that queued it.
			if (slots[1][i] == -2) {
				slots[1][i] = -1;
			}
			--i;
		}

		cursor = 31;
		while (cursor >= 0) {
			if (slots[1][cursor] != -3 && slots[1][cursor] != -2) {
				// A slot counting down to 0 is finished by the check below in the same pass, so
				// delay(3) pops on the third update.
				if (slots[1][cursor] > 0) {
					--slots[1][cursor];
				} else if (slots[1][cursor] == -1
						&& ItemTable.quests[scripts[slots[0][cursor]].trigger >>> 3].status == 4) {
					System.out.println("running "
							+ scripts[slots[0][cursor]].opcode + " in "
							+ cursor);
					engine.executeCommand(scripts[slots[0][cursor]],
							engine.resolveActor(scripts[slots[0][cursor]],
									-1, -1), -1);
					// The command may call delay, which writes slots[1][cursor]; only if it left
					// -1 is the slot marked finished, and opcode -8 stays at -1 so it runs again
					// next update.
					if (scripts[slots[0][cursor]].opcode != -8
							&& slots[1][cursor] == -1) {
						slots[1][cursor] = 0;
					}
				}
				if (slots[1][cursor] == 0) {
					System.out.println("finish "
							+ scripts[slots[0][cursor]].opcode + " in "
							+ cursor);
					// next is read before popSlot marks the slot free.
					pendingId = scripts[slots[0][cursor]].next;
					popSlot(cursor);
					if (pendingId > -1) {
						enqueueChildren(pendingId);
					}
				}
			}
			cursor--;
		}
		if (dirty) {
			dirty = false;
		}
	}

	public static boolean startScene() {
		boolean running = false;
		enqueueChildren(0);
		cursor = 0;
		while (cursor < 32) {
			// Scans upward, so children queued into a free slot above cursor are visited later in
			// this same scan.
			if (slots[0][cursor] >= 0) {
				if (scripts[slots[0][cursor]].opcode == -15
						|| scripts[slots[0][cursor]].opcode == -13
						|| scripts[slots[0][cursor]].opcode == -11
						|| scripts[slots[0][cursor]].opcode == -16
						|| scripts[slots[0][cursor]].opcode == -17
						|| scripts[slots[0][cursor]].opcode == -19) {
					engine.executeCommand(scripts[slots[0][cursor]],
							engine.resolveActor(scripts[slots[0][cursor]],
									-1, -1), -1);
					// These opcodes have already run once; when the quest gate reads status 4 they
					// run a second time and the slot advances to its successors.
					if (ItemTable.quests[scripts[slots[0][cursor]].trigger >>> 3].status == 4) {
						engine.executeCommand(scripts[slots[0][cursor]],
								engine.resolveActor(
										scripts[slots[0][cursor]], -1, -1), -1);
						pendingId = scripts[slots[0][cursor]].next;
						popSlot(cursor);
						if (pendingId > -1) {
							enqueueChildren(pendingId);
						}
					}
				} else if (scripts[slots[0][cursor]].opcode == -4) {
					running = true;
				}
			}
			++cursor;
		}
		return running;
	}

	public static void delay(int delay) {
		// Affects whichever slot cursor names: the one whose command is executing, or the one
		// resume just chose.
		slots[1][cursor] = delay;
	}

	public static void startScript(int scriptId) {
		if (scriptId > -1) {
			enqueueChildren(scriptId);
		}
	}

	public static BaseInfo resume(int slot) {
		// Finishes the slot, queues its successors and makes the last one queued current; returns
		// null when there is no successor or no slot was filled.
		pendingId = scripts[slots[0][slot]].next;
		popSlot(slot);
		if (pendingId > -1) {
			if (!enqueueChildren(pendingId)) {
				return null;
			}
			cursor = queuedSlot;
			return scripts[slots[0][cursor]];
		}
		return null;
	}

	public static int current() {
		return cursor;
	}

	private static void popSlot(int slot) {
		dirty = true;
		System.out.println("pop " + scripts[slots[0][slot]].opcode
				+ " in " + slot);
		slots[0][slot] = -3;
		slots[1][slot] = -3;
	}

	private static boolean enqueueChildren(int id) {
		boolean queued = false;
		loop: for (int index = 0; index < count; index++) {
			if (scripts[index].id == id
					&& scripts[index].opcode != -1) {
				// Opcode -6 entries take no slot: they branch, recursing into value when the quest
				// gate reads status 4 and into next otherwise.
				if (scripts[index].opcode != -6) {
					queuedSlot = 0;
					do {
						if (slots[1][queuedSlot] == -3) {
							slots[0][queuedSlot] = index;
							slots[1][queuedSlot] = -2;
							dirty = true;
							queued = true;
							continue loop;
						}
						queuedSlot++;
					} while (queuedSlot != 32);
					// With all 32 slots busy the method stops here, so later matches with this id
					// are not queued either.
					System.out.println("Script Buffer is full,script(id:" + id
							+ ") may lose.");
					return false;
				}
				if (ItemTable.quests[scripts[index].trigger >>> 3].status == 4) {
					if (scripts[index].value != -1) {
						queued = enqueueChildren(scripts[index].value);
					}
				} else if (scripts[index].next != -1) {
					queued = enqueueChildren(scripts[index].next);
				}
			}
		}
		return queued;
	}
}
