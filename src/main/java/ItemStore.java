/**
 * Holds the whole party state as static arrays shared by all callers: gold, an ordered inventory
 * of ActionEntry items, a quest log, per-member levels and stats, skill slot tables and equipment
 * slots. init must run first to allocate the arrays, and reset then fills in new-game defaults.
 * Equipment slots store positions in the items array rather than entries, so addItem and
 * removeItem shift those positions whenever they insert or delete an entry. Health, mana and
 * combat values come from BattleFormulas through updateStats.
 */
public final class ItemStore {

	public static int gold;

	// array of items
	public static short itemCount;
	/**
	 * Null while nothing is held; entries are placed in the order ActionEntry.compareById gives
	 * and looked up with Drawing.binarySearch, and itemCount is kept equal to its length.
	 */
	public static ActionEntry[] items;

	// log of accepted quests
	public static int questCount;
	public static int[] questLog;
	private static short[] indexTable;

	// player data!!
	public static byte[] party;
	public static byte[] levels;

	// player attributes
	public static int[] exp;
	public static int[] hp;
	public static int[] maxHp;
	public static int[] mp;
	public static int[] maxMp;

	// derived player properties
	public static int[] attack;
	public static int[] defense;
	public static int[] critChance;      //critical chance
	public static int[] dodgeChance;     //dodge chance
	private static int[] penalties;
	private static int[] bonuses;

	// indexes of actions that fill slots
	public static short[][] equipment;

	// N: per-member slot data
	public static int[][] slotIds;
	public static int[][] skillLevels;
	public static int[][] slotSources;
	public static int[][] slotFlags;

	// default actions
	public static short[] formation = { -1, -1, -1 };

	public static boolean[] leveledUp;
	public static byte[] formationOrder = { 4, 5, 3 };


	/**
	 * Allocates each array for exactly four party members; reset writes into all of them, so this
	 * must run before it.
	 */
	public static void init() {

		// N: Initialize actions
		questLog = new int[40];
		indexTable = new short[4];

		indexTable[0] = 0;
		indexTable[1] = 1;
		indexTable[2] = 2;
		indexTable[3] = 3;

		// N: Initialize player data
		party = new byte[4];
		levels = new byte[4];
		exp = new int[4];
		hp = new int[4];
		maxHp = new int[4];
		mp = new int[4];
		maxMp = new int[4];
		attack = new int[4];
		defense = new int[4];
		critChance = new int[4];
		dodgeChance = new int[4];

		bonuses = new int[4];
		penalties = new int[4];

		// N: Initialize action slots
		slotIds = new int[4][17];
		skillLevels = new int[4][17];
		slotSources = new int[4][17];
		slotFlags = new int[4][17];

		leveledUp = new boolean[4];

		// Six equipment slots per member, each holding an index into items or -1 for empty; the
		// indexes stay valid only because addItem and removeItem shift them on every insert or
		// delete.
		equipment = new short[4][];
		for (int member = 3; member >= 0; --member) {
			equipment[member] = new short[6];
		}

		for (int i = 0; i < leveledUp.length; ++i) {
			leveledUp[i] = false;
		}
	}

	/**
	 * Drops the inventory, quest log and stat arrays, but party, the slot tables and indexTable
	 * keep their references; init is needed again before reset.
	 */
	public static void release() {
		items = null;
		questLog = null;
		levels = null;
		exp = null;
		hp = null;
		maxHp = null;
		mp = null;
		maxMp = null;
		attack = null;
		defense = null;
		bonuses = null;
		penalties = null;
		critChance = null;
		dodgeChance = null;
		equipment = null;
	}


	/**
	 * Restores new-game state in arrays allocated by init; the item and equipment setup at the end
	 * depends on the slots having been cleared to -1 first.
	 */
	public static void reset() {
		int i, slot;
		gold = 0;
		itemCount = 0;
		if (items != null) {
			for (i = items.length - 1; i >= 0; --i) {
				items[i] = null;
			}
			items = null;
		}


		// N: Reset item slots
		for (int row = 0; row < slotIds.length; ++row) {
			for (slot = 0; slot < slotIds[row].length; ++slot) {
				slotIds[row][slot] = -1;
				skillLevels[row][slot] = 1;
				slotSources[row][slot] = -1;
				slotFlags[row][slot] = 0;
			}
		}

		questCount = 0;
		for (i = questLog.length - 1; i >= 0; --i) {
			questLog[i] = -1;
		}


		// Each member starts at level 1 with no experience and empty equipment; updateStats fills
		// hp and mp for all four, including members not in the party.
		for (byte member = 3; member >= 0; --member) {
			levels[member] = 1;
			exp[member] = 0;
			for (int j = 5; j >= 0; --j) {
				equipment[member][j] = -1;
			}

			updateStats(member);
		}

		for (i = 0; i < party.length; ++i) {
			party[i] = -1;
		}

		// Only members 0 and 1 start in the party; positions 2 and 3 stay -1.
		party[0] = 0;
		party[1] = 1;

		// formation[0] keeps whatever value it had; only the second and third defaults are reset.
		formation[1] = 200;
		formation[2] = 201;

		formationOrder[0] = 4;
		formationOrder[1] = 5;
		formationOrder[2] = 3;

		// Seeds the first six skill slots of each active member: member 0 takes skillTable rows 0,
		// 1, 2 and 5 with source 0, member 1 rows 11 to 13 and 16 with source 11, and both take
		// rows 25 and 28 with those row numbers as source.
		for (i = 0; i < party.length; ++i) {
			if (party[i] != -1) {
				switch (party[i]) {
					case 0:
						for (slot = 0; slot < 3; ++slot) {
							slotIds[0][slot] = GameData.skillTable[slot][0];
							slotSources[0][slot] = 0;
						}

						slotIds[0][3] = GameData.skillTable[5][0];
						slotSources[0][3] = 0;
						slotIds[party[i]][4] = GameData.skillTable[25][0];
						slotSources[party[i]][4] = 25;
						slotIds[0][5] = GameData.skillTable[28][0];
						slotSources[0][5] = 28;
						break;
					case 1:
						for (slot = 11; slot < 14; ++slot) {
							slotIds[party[i]][slot - 11] = GameData.skillTable[slot][0];
							slotSources[party[i]][slot - 11] = 11;

						}

						slotIds[party[i]][3] = GameData.skillTable[16][0];
						slotSources[party[i]][3] = 11;
						slotIds[party[i]][4] = GameData.skillTable[25][0];
						slotSources[party[i]][4] = 25;
						slotIds[party[i]][5] = GameData.skillTable[28][0];
						slotSources[party[i]][5] = 28;
						break;
				}
			}
		}

		// Each equipment index is looked up after its own addItem call; earlier lookups stay
		// correct because addItem shifts stored indexes at or past each insert point.
		final ActionEntry firstItem = new ActionEntry((short) 0, (byte) 1);
		addItem(firstItem);
		equipment[0][0] = (short) Drawing.binarySearch(items, firstItem);
		final ActionEntry secondItem = new ActionEntry((short) 12, (byte) 1);
		addItem(secondItem);
		equipment[1][0] = (short) Drawing.binarySearch(items, secondItem);
		final ActionEntry sharedItem = new ActionEntry((short) 41, (byte) 2);
		addItem(sharedItem);
		equipment[0][2] = (short) Drawing.binarySearch(items, sharedItem);
		// Both members equip the same entry, which holds a count of 2.
		equipment[1][2] = (short) Drawing.binarySearch(items, sharedItem);

		// Stats are recomputed now that items and equipment are assigned, since the earlier pass
		// ran before them.
		for (byte member = 3; member >= 0; --member) {
			levels[member] = 1;
			updateStats(member);
		}
	}


	/**
	 * Recomputes max hp and mp and refills current hp and mp to those maxima, so any damage taken
	 * is lost, then refreshes combat stats.
	 */
	public static void updateStats(final byte member) {
		maxHp[member] = BattleFormulas.calcHp(member);
		hp[member] = maxHp[member];

		maxMp[member] = BattleFormulas.calcMp(member);
		mp[member] = maxMp[member];
		updateCombatStats(member);
	}


	/**
	 * Recomputes attack, defense, critical and dodge chance, then zeroes the member's bonus and
	 * penalty.
	 */
	public static void updateCombatStats(final byte member) {

		attack[member] = BattleFormulas.calcAttack(member);
		defense[member] = BattleFormulas.calcDefense(member);


		// N: Calculate critical chance
		critChance[member] = BattleFormulas.calcCrit(member);

		// N: Calculate dodge chance
		dodgeChance[member] = BattleFormulas.calcDodge(member);

		penalties[member] = 0;
		bonuses[member] = 0;
	}


	/**
	 * Adds entry's count to a held item with the same id, or inserts a new ActionEntry built from
	 * entry's fields; ids under 200 copy only id and count, others copy every attribute. The
	 * caller's object is never stored itself.
	 */
	public static void addItem(final ActionEntry entry) {

		// N: If we don't have items yet
		if (items == null) {
			items = new ActionEntry[1];
			if (entry.id < 200) {
				items[0] = new ActionEntry(entry.id, entry.count);
			} else {
				items[0] = new ActionEntry(entry.id, entry.count, entry.refineLevel, entry.damage, entry.range, entry.cost, entry.duration, entry.extra, entry.requiredLevel);
			}
		} else {
			// Only the sign of the search result is used; the insert position comes from the copy
			// loop below.
			final int found;

			// N: Check if we have this item
			if ((found = Drawing.binarySearch(items, entry)) < 0) {
				// N: If not, create new list and fill it with the items AND the new item
				final ActionEntry[] grown = new ActionEntry[items.length + 1];

				int pos;
				// Copies existing entries until the first one for which compareById(items[pos],
				// entry) is negative, places the new entry there and stops; if none qualifies, pos
				// ends at items.length.
				for (pos = 0; pos < items.length; ++pos) {
					// Copy entries until the insertion point is reached
					if (ActionEntry.compareById(items[pos], entry) < 0) {
						if (entry.id < 200) {
							grown[pos] = new ActionEntry(entry.id, entry.count);
						} else {
							grown[pos] = new ActionEntry(entry.id, entry.count, entry.refineLevel, entry.damage, entry.range, entry.cost, entry.duration, entry.extra, entry.requiredLevel);
						}
						break;
					}

					grown[pos] = items[pos];
				}

				final int insertAt;
				// Example: with three items and the insert at 1, old items 1 and 2 move to grown 2
				// and 3; with the insert at 3 all three were copied and the new entry goes last.
				if ((insertAt = pos) < items.length) {
					// Add the remaining items!
					for (; pos < items.length; ++pos) {
						grown[pos + 1] = items[pos];
					}
				} else if (entry.id < 200) {
					grown[pos] = new ActionEntry(entry.id, entry.count);
				} else {
					grown[pos] = new ActionEntry(entry.id, entry.count, entry.refineLevel, entry.damage, entry.range, entry.cost, entry.duration, entry.extra, entry.requiredLevel);
				}

				items = grown;
				// Shift slot references that point at or past the inserted entry
				for (pos = 3; pos >= 0; --pos) {
					// Indexes at or past the insert point move up by one: with insertAt 1, index 1
					// becomes 2 while index 0 and -1 stay.
					for (int j = 5; j >= 0; --j) {
						if (equipment[pos][j] > -1 && equipment[pos][j] >= insertAt) {
							equipment[pos][j]++;
						}
					}
				}
			} else { // N: Item exists
				// Count saturates at 99: 98 held plus 5 added leaves 99.
				items[found].count = (byte) Math.min(items[found].count + entry.count, 99);
			}
		}

		itemCount = (short) items.length;
	}

	/**
	 * Finds the entry by a linear scan from the end using compareById. Returns true only when the
	 * whole entry is dropped; a missing id returns false, and so does an amount below the held
	 * count, after lowering that count.
	 */
	public static boolean removeItem(final ActionEntry entry, final int amount) {
		int i;
		if (items != null) {
			i = items.length - 1;

			i:
			while (i >= 0) {
				switch (ActionEntry.compareById(entry, items[i])) {

					case 0:
						break i;
				}

				--i;
			}

			// N: If no item found
			if (i < 0) {
				return false;
			}

			// N: If removing less items than amount held
			if (amount < items[i].count) {
				// N: Remove items and return false
				items[i].count = (byte) Math.max(0, items[i].count - amount);
				return false;
			}

			// Removing index 1 turns equipment index 1 into -1 and 2 into 1, while 0 and -1 stay.
			for (int j = 3; j >= 0; --j) {
				for (int k = 5; k >= 0; --k) {
					if (equipment[j][k] > i) {
						equipment[j][k]--;
					} else if (equipment[j][k] == i) {
						equipment[j][k] = -1;
					}
				}
			}

			// Sizes the new array from itemCount, which must match items.length, and skips
			// position i; removing the last item leaves items null.
			if (itemCount > 1) {
				final ActionEntry[] remaining = new ActionEntry[--itemCount];

				for (int j = 0; j < i; ++j) {
					remaining[j] = items[j];
				}

				while (i < itemCount) {
					remaining[i] = items[i + 1];
					++i;
				}

				items = remaining;
			} else {
				itemCount = 0;
				items = null;
			}

			return true;
		} else {
			return false;
		}
	}
}
