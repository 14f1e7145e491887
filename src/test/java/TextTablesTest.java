/*
 * Checks the text tables against the game data. Quests 50 to 68 need a title, plus their
 * description on their page in statuses 1 to 4, with reward item names on status 4 pages. Quests
 * 115 to 119 need a title. Every item in every shop's stock needs a name and a description. setUp
 * resets the item store and the quest table.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class TextTablesTest {
	@Before
	public void setUp() {
		ItemStore.init();
		ItemStore.items = null;
		ItemStore.reset();
		ItemTable.initQuests();
	}

	@Test
	public void everyOfferedQuestHasATitleAndADescriptionPageInEveryStatus() {
		// the quests BattleFormulas.collectCandidates offers: 50-68, and the dialog entries 115-119
		for (int quest = 50; quest < 120; quest++) {
			if (quest > 68 && quest < 115) {
				continue;
			}
			// Titles are indexed from quest 50, so quest 115 uses taskNames[65].
			assertNotNull("title of quest " + quest, Strings.taskNames[quest - 50]);
			if (quest >= 115) {
				continue;
			}
			for (int status = 1; status <= 4; status++) {
				// The quest table is reset each round so that one round's status doesn't carry
				// into the next.
				ItemTable.initQuests();
				ItemTable.quests[quest].status = (byte) status;
				ItemTable.quests[quest].claimed = (byte) (status == 3 ? 0 : -1);
				String page = BattleFormulas.describeQuest(quest);
				assertTrue("quest " + quest + " status " + status, page.contains(Strings.questDescriptions[quest - 50]));
				// Reward names are checked only on the status 4 page.
				if (status == 4 && ItemTable.quests[quest].rewardItems != null) {
					for (ActionEntry reward : ItemTable.quests[quest].rewardItems) {
						assertTrue("reward of quest " + quest, page.contains(Strings.itemNames[reward.getBaseId()]));
					}
				}
			}
		}
	}

	@Test
	public void everyShopItemHasANameAndADescription() throws Exception {
		Emulator.start();
		GameScreen screen = new GameScreen(new GameCanvas(null, null));
		MarketScreen.screen = 7;
		Method describeStats = MarketScreen.class.getDeclaredMethod("describeStats", ActionEntry.class);
		describeStats.setAccessible(true);
		Field owned = MarketScreen.class.getDeclaredField("shopStock");
		owned.setAccessible(true);
		for (int location = 0; location < 128; location++) {
			for (int place = 0; place < 128; place++) {
				// Every location and place from 0 to 127 is tried; a negative group means there is
				// no shop there.
				int group = BattleFormulas.shopGroup(location, place);
				if (group < 0) {
					continue;
				}
				GameScreen.locationId = (byte) location;
				screen.talkTargetId = (short) place;
				// initShop fills the private shopStock from locationId and talkTargetId.
				screen.menuPanel.initShop();
				if (place == 21 || place == 22) {
					continue; // services and bundles list their own texts
				}
				for (ActionEntry item : (ActionEntry[]) owned.get(null)) {
					assertNotNull("name of " + item.id, Strings.itemNames[item.getBaseId()]);
					// Concatenating a null description gives text starting with "null", which the
					// check below catches.
					String text = Strings.itemDescriptions[item.getBaseId()] + describeStats.invoke(null, item);
					assertFalse("description of " + item.id, text.startsWith("null"));
				}
			}
		}
	}
}
