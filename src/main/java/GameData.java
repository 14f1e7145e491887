public final class GameData {
	// per base item id 0..93: class, buy, sell, value A, value B, +A/+B per refine level, % at refine 4/7, flat at 10, required level
	public static final int[][] statTable = new int[94][];

	// per skill: id, MP cost, kind (0 attack, 1 heal), effect type (0 = none), base value (%), increase per skill level
	public static final int[][] skillTable = new int[29][];

	// fee to fuse a card of refine level L, [L-1]
	public static final int[] fusionCosts = { 20, 40, 60, 80, 100, 120, 140, 160, 180 };

	// town markers on the big map
	public static final int[][] mapPoints = { { 40, 60 }, { 80, 90 }, { 120, 70 }, { 60, 150 }, { 110, 180 }, { 160, 140 }, { 190, 220 } };

	// per enemy 220..278: gold min, gold max, small drops (< 200), refined cards (> 200)
	public static final int[][] dropTable = new int[59][];

	// per enemy 220..278: level, hp, attack, defense
	public static final int[][] enemyStats = new int[59][];

	// values index BattleFormulas.idGroups[4]; -2 = EXP bonus, -3 = one-time row (last)
	public static final int[] servicePrices = { 100, 150, 200 };
	public static final int[][] serviceContents = { { 2 }, { -2 }, { -3 } };

	// values index BattleFormulas.idGroups[2]
	public static final int[] bundlePrices = { 150, 200, 250 };
	public static final int[][] bundleContents = { { 0, 1 }, { 32, 33, 34 } };

	// every sprite type the game loads; one a.anj serves them all
	public static final short[] typeIds = new short[100];
	public static final int[] typeKeys = new int[100];
	public static final String[] animNames = new String[100];

	static {
		for (int id = 0; id < statTable.length; id++) {
			// Ids 0..23 and 29 onward cycle through tiers 0..5; ids 24..28 take tiers 0..4.
			int tier = id < 24 ? id % 6 : id < 29 ? id - 24 : (id - 29) % 6;
			// Required level is 1 + 5 * (tier / 2): tiers 0-1 need 1, 2-3 need 6, 4-5 need 11. Ids
			// 59 and above always need 1, and sell is -1 from id 82.
			statTable[id] = new int[] { id, 10 + id * 2, id >= 82 ? -1 : 5 + id, 10 + id, 5 + id / 2, 5, 3, 10, 10, 5, id < 59 ? 1 + 5 * (tier / 2) : 1 };
		}
		int[] effects = { 152, 153, 154, 155, 156, 157, 160, 164, 165, 166 };
		for (int r = 0; r < skillTable.length; r++) {
			// Rows 5, 10, 16 and 28 are heals with effect 0; the rest take effects[r % 10].
			boolean heal = r == 5 || r == 10 || r == 16 || r == 28;
			skillTable[r] = new int[] { r, 5 + r, heal ? 1 : 0, heal ? 0 : effects[r % 10], heal ? 30 + r : 10 + 3 * r, 2 };
		}
		for (int r = 0; r < dropTable.length; r++) {
			// For example, r 0 gives gold 10..20, small drop 0, item 82 and card 202.
			dropTable[r] = new int[] { 10 + 5 * r, 20 + 10 * r, r, 82 + r % 10, 200 + r * 9 + 2 };
			enemyStats[r] = new int[] { 1 + r, 60 + 30 * r, 70 + 8 * r, 5 + 4 * r };
		}
		// These ranges hold exactly 100 types and fill typeIds; adding another range needs bigger
		// arrays.
		int[][] ranges = { { 0, 14 }, { 21, 21 }, { 40, 40 }, { 75, 75 }, { 80, 81 }, { 101, 101 }, { 109, 109 }, { 152, 166 }, { 200, 203 }, { 220, 278 } };
		int n = 0;
		for (int[] range : ranges) {
			for (int t = range[0]; t <= range[1]; t++, n++) {
				typeIds[n] = (short) t;
				typeKeys[n] = n;
				animNames[n] = "a";
			}
		}
	}
}
