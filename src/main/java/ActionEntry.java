/**
 * Item-like entry keyed by a short id, with a group derived from id ranges and stats either passed
 * in or copied from GameData.statTable. Both constructors call computeGroup after setting id, so
 * group follows the id passed in. compareById orders entries with nulls first, then by descending
 * id. For ids outside the item-name table, getBaseId and getRefineLevel treat the id as 200 + 9 ×
 * base + level. For example, id 215 with refineLevel 6 gives base (215 − 6 − 200) / 9 = 1 and
 * level 15 % 9 = 6.
 */
public final class ActionEntry {
	public short id = -1;
	public byte group = -1;

	public byte count = 1;

	public byte refineLevel = 1;

	public int damage;
	public int range;
	public int cost;
	public int duration;
	public int extra;
	public byte requiredLevel = 1;

	public ActionEntry(short id, byte count, byte refineLevel, int damage, int range, int cost, int duration, int extra, byte requiredLevel) {
		this.id = id;
		this.count = count;
		this.refineLevel = refineLevel;
		this.damage = damage;
		this.range = range;
		this.cost = cost;
		this.duration = duration;
		this.extra = extra;
		this.requiredLevel = requiredLevel;

		computeGroup();
	}

	public ActionEntry(short id, byte count) {
		this.id = id;
		this.count = count;

		computeGroup();

		// Only ids below 59 read a statTable row, where columns 3, 4 and 10 give damage, range and
		// required level. Higher ids keep damage and range at 0 and requiredLevel at 1.
		if (id < 59) {
			this.damage = GameData.statTable[id][3];
			this.range = GameData.statTable[id][4];
			this.requiredLevel = (byte) GameData.statTable[id][10];
			this.cost = 0;
			this.duration = 0;
			this.extra = 0;
		}
	}

	/**
	 * Each group value is the lowest id of its low range, and each low range pairs with a high
	 * block of ids that maps to the same group (e.g. 260 → 6). Ids that match no range, such as
	 * 100, leave group at its initial -1.
	 */
	private void computeGroup() {
		if ((this.id >= 0 && this.id <= 5) || (this.id >= 202 && this.id <= 255)) {
			this.group = 0;
		} else if ((this.id >= 6 && this.id <= 11) || (this.id >= 256 && this.id <= 309)) {
			this.group = 6;
		} else if ((this.id >= 12 && this.id <= 17) || (this.id >= 310 && this.id <= 363)) {
			this.group = 12;
		} else if ((this.id >= 18 && this.id <= 23) || (this.id >= 364 && this.id <= 417)) {
			this.group = 18;
		} else if ((this.id >= 24 && this.id <= 28) || (this.id >= 418 && this.id <= 462)) {
			this.group = 24;
		} else if ((this.id >= 29 && this.id <= 34) || (this.id >= 463 && this.id <= 516)) {
			this.group = 29;
		} else if ((this.id >= 35 && this.id <= 40) || (this.id >= 517 && this.id <= 570)) {
			this.group = 35;
		} else if ((this.id >= 41 && this.id <= 46) || (this.id >= 571 && this.id <= 624)) {
			this.group = 41;
		} else if ((this.id >= 47 && this.id <= 52) || (this.id >= 625 && this.id <= 678)) {
			this.group = 47;
		} else if ((this.id >= 53 && this.id <= 58) || (this.id >= 679 && this.id <= 732)) {
			this.group = 53;
		} else if (this.id >= 59 && this.id <= 62) {
			this.group = 59;
		} else if (this.id >= 63 && this.id <= 66) {
			this.group = 63;
		} else if (this.id >= 67 && this.id <= 69) {
			this.group = 67;
		} else if (this.id >= 70 && this.id <= 72) {
			this.group = 70;
		} else if (this.id >= 73 && this.id <= 78) {
			this.group = 73;
		} else if (this.id >= 79 && this.id <= 81) {
			this.group = 79;
		} else if (this.id >= 82 && this.id <= 93) {
			this.group = 82;
		}
	}

	/**
	 * Returns -1 when a has the larger id or a alone is null, and 1 in the mirror cases. Sorting
	 * by it puts nulls first, then ids in descending order; e.g. ids 5 and 9 give 1, so 9 comes
	 * first.
	 */
	public static byte compareById(ActionEntry a, ActionEntry b) {
		if (a == null || b == null) {
			if (a == null && b != null) {
				return -1;
			}

			if (a != null && b == null) {
				return 1;
			}

			return 0;
		}

		if (a.id > b.id) {
			return -1;
		}

		if (a.id < b.id) {
			return 1;
		}

		return 0;
	}

	public final short getBaseId() {
		if (this.id >= 0 && this.id < Strings.itemNames.length) {
			return this.id;
		}

		return (short) ((this.id - this.refineLevel - 200) / 9);
	}

	public final byte getRefineLevel() {
		if (this.id >= 0 && this.id < Strings.itemNames.length) {
			return this.refineLevel;
		}

		return (byte) ((this.id - 200) % 9);
	}
}
