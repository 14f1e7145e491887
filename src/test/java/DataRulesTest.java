/*
 * Checks item and quest rules directly on the static stores, without the emulator. It covers the
 * starting equipment and the stats derived from it, the sorted item list whose equipment slots
 * must keep pointing at the same items as entries come and go, quest readiness, and card refining.
 * Since the stores are static, setUp rebuilds them before every test by running init, clearing
 * items, calling reset and reloading the quests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DataRulesTest {
	@Before
	public void setUp() {
		ItemStore.init();
		ItemStore.items = null;
		ItemStore.reset();
		ItemTable.initQuests();
	}

	@Test
	public void newPartyHasTheStatsOfItsStartingEquipment() {
		// equipment holds indexes into items, not item ids, so the test looks each one up to read
		// its id.
		assertEquals(0, ItemStore.items[ItemStore.equipment[0][0]].id);
		assertEquals(12, ItemStore.items[ItemStore.equipment[1][0]].id);
		assertEquals(41, ItemStore.items[ItemStore.equipment[0][2]].id);
		assertEquals(41, ItemStore.items[ItemStore.equipment[1][2]].id);

		// Each maximum is a base plus one column of the equipped item's stats: hp bases of 110 and
		// 132, mp bases of 110 and 99 for members 0 and 1.
		assertEquals(110 + GameData.statTable[41][3], ItemStore.maxHp[0]);
		assertEquals(110 + GameData.statTable[0][4], ItemStore.maxMp[0]);
		assertEquals(132 + GameData.statTable[41][3], ItemStore.maxHp[1]);
		assertEquals(99 + GameData.statTable[12][4], ItemStore.maxMp[1]);
		assertEquals(ItemStore.maxHp[0], ItemStore.hp[0]);
		assertEquals(10 + GameData.statTable[0][3], ItemStore.attack[0]);
	}

	@Test
	public void addingAndRemovingItemsKeepsListSortedAndEquipmentOnTheSameItems() {
		ItemStore.addItem(new ActionEntry((short) 5, (byte) 1));
		ItemStore.addItem(new ActionEntry((short) 79, (byte) 2));
		// A second add of the same id merges into the existing entry, so 2 + 3 gives one entry
		// with count 5.
		ItemStore.addItem(new ActionEntry((short) 79, (byte) 3));
		assertSortedWithStartingEquipment();
		assertEquals(5, ItemStore.items[find(79)].count);

		// The second argument is the amount taken, 5 - 2 = 3 here. The result is false while the
		// entry still remains, and true once it leaves the list.
		assertFalse(ItemStore.removeItem(new ActionEntry((short) 79, (byte) 1), 2));
		assertEquals(3, ItemStore.items[find(79)].count);
		assertTrue(ItemStore.removeItem(new ActionEntry((short) 5, (byte) 1), 1));
		assertEquals(-1, find(5));
		assertSortedWithStartingEquipment();

		// Removing equipped item 12 clears member 1's slot to -1, while the other slots still
		// reach their items after the indexes shift.
		assertTrue(ItemStore.removeItem(new ActionEntry((short) 12, (byte) 1), 1));
		assertEquals(-1, ItemStore.equipment[1][0]);
		assertEquals(0, ItemStore.items[ItemStore.equipment[0][0]].id);
		assertEquals(41, ItemStore.items[ItemStore.equipment[1][2]].id);
	}

	@Test
	public void resettingAgainLeavesOnlyTheStartingItems() {
		ItemStore.addItem(new ActionEntry((short) 5, (byte) 1));
		ItemStore.reset();
		// Only the three starting items, ids 0, 12 and 41, remain.
		assertEquals(3, ItemStore.items.length);
		assertEquals(-1, find(5));
		assertSortedWithStartingEquipment();
	}

	@Test
	public void questIsReadyOnlyWhenPrerequisiteLevelAndItemsHold() {
		// quest 59: needs quest 58 done and one item 83
		ItemTable.quests[59].requiredLevel = 3;
		assertFalse(ItemTable.canComplete(59));
		ItemTable.quests[58].status = 4;
		assertFalse(ItemTable.canComplete(59));
		ItemStore.addItem(new ActionEntry((short) 83, (byte) 1));
		assertFalse(ItemTable.canComplete(59));
		// Member 1's level reaching the required 3 is the last missing condition.
		ItemStore.levels[1] = 3;
		assertTrue(ItemTable.canComplete(59));
		ItemTable.quests[59].status = 4;
		// A quest already at status 4 cannot be completed again.
		assertFalse(ItemTable.canComplete(59));

		// quest 58 can be taken once quest 57 is done, and only while it is new
		assertFalse(ItemTable.canAccept(58));
		ItemTable.quests[57].status = 4;
		ItemTable.quests[58].status = 1;
		assertTrue(ItemTable.canAccept(58));
		ItemTable.quests[58].requiredLeader = 1;
		// Setting requiredLeader to 1 makes an otherwise acceptable quest refuse.
		assertFalse(ItemTable.canAccept(58));

		// quest 55 needs 20 of item 88 and 2 of item 89
		ItemStore.addItem(new ActionEntry((short) 88, (byte) 20));
		assertFalse(ItemTable.canComplete(55));
		ItemStore.addItem(new ActionEntry((short) 89, (byte) 1));
		assertFalse(ItemTable.canComplete(55));
		// The two single adds of 89 merge into a count of 2, which meets the requirement.
		ItemStore.addItem(new ActionEntry((short) 89, (byte) 1));
		assertTrue(ItemTable.canComplete(55));
	}

	@Test
	public void refiningCostsTheLevelPriceAndRaisesTheCardStats() {
		ItemStore.gold = 1000;
		ItemStore.addItem(new ActionEntry((short) 79, (byte) 2));

		// Card 0 fused with stone 79 costs fusionCosts[0] and becomes id 202, that is 200 + 9 × 0
		// + 2, at refine level 2. Its damage and range each gain one step of stat columns 5 and 6,
		// and one stone is used up.
		BattleFormulas.fuseCards(ItemStore.items[find(0)], ItemStore.items[find(79)]);
		assertEquals(1000 - GameData.fusionCosts[0], ItemStore.gold);
		assertEquals(-1, find(0));
		ActionEntry refined = ItemStore.items[find(202)];
		assertEquals(2, refined.refineLevel);
		assertEquals(GameData.statTable[0][3] + GameData.statTable[0][5], refined.damage);
		assertEquals(GameData.statTable[0][4] + GameData.statTable[0][6], refined.range);
		assertEquals(1, ItemStore.items[find(79)].count);

		// A second fusion uses the next cost, fusionCosts[1], and moves the card to 203 at level
		// 3, with the column 5 step counted twice in its damage.
		BattleFormulas.fuseCards(refined, ItemStore.items[find(79)]);
		assertEquals(1000 - GameData.fusionCosts[0] - GameData.fusionCosts[1], ItemStore.gold);
		assertEquals(3, ItemStore.items[find(203)].refineLevel);
		assertEquals(GameData.statTable[0][3] + 2 * GameData.statTable[0][5], ItemStore.items[find(203)].damage);
		assertEquals(-1, find(79));
	}

	private static int find(int id) {
		// Binary search by id, which only works while items stays sorted; the tests expect -1 for
		// an id that is missing.
		return ItemStore.items == null ? -1 : Drawing.binarySearch(ItemStore.items, new ActionEntry((short) id, (byte) 1));
	}

	private static void assertSortedWithStartingEquipment() {
		// A strictly rising id order also rules out duplicate entries.
		for (int i = 1; i < ItemStore.items.length; i++) {
			assertTrue(ItemStore.items[i - 1].id < ItemStore.items[i].id);
		}
		assertEquals(ItemStore.items.length, ItemStore.itemCount);
		assertEquals(0, ItemStore.items[ItemStore.equipment[0][0]].id);
		assertEquals(12, ItemStore.items[ItemStore.equipment[1][0]].id);
		assertEquals(41, ItemStore.items[ItemStore.equipment[0][2]].id);
		assertEquals(41, ItemStore.items[ItemStore.equipment[1][2]].id);
	}
}
