/*
 * Drives the game through GameDriver from a fresh canvas to check the title and menu flow, stored
 * sound settings, quitting, pause and play time, quests, a chest, the inn, the game menu tabs,
 * shops, refining, a one-time service, the world map and the skill page. Most tests walk the hero
 * to fixed coordinates and then press keys. Others force a case by writing static stores such as
 * gold and the item list, or by setting private fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameJobsTest {
	private GameDriver game;

	@Before
	public void setUp() {
		// Each test starts before the title at canvas state -3; tests that need to play call
		// newGame themselves.
		game = new GameDriver();
	}

	@Test
	public void soundPromptAndTitleLeadToTheMainMenuWhoseHelpAndAboutPagesReturn() {
		game.frame(1);
		assertEquals(-3, game.state());
		game.key(GameDriver.RIGHT_SOFT);
		assertEquals(-5, game.state());
		game.frame(6);
		game.key(GameDriver.FIRE);
		assertEquals(-6, game.state());
		// Help (3) opens state 1 and is closed by the right soft key; about (4) opens state 3 and
		// is closed by the left soft key.
		game.chooseMenu(3);
		assertEquals(1, game.state());
		game.key(GameDriver.RIGHT_SOFT);
		assertEquals(-6, game.state());
		game.chooseMenu(4);
		assertEquals(3, game.state());
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(-6, game.state());
	}

	@Test
	public void soundSettingsStoreTheChosenVolumeInRecordOne() throws Exception {
		game.toMainMenu();
		game.chooseMenu(2);
		assertEquals(2, game.state());
		// Two right presses move the volume to 2; it is stored as the first byte of record 1 in
		// the same store GameDriver deletes.
		game.key(GameDriver.RIGHT);
		game.key(GameDriver.RIGHT);
		game.key(GameDriver.FIRE);
		assertEquals(-6, game.state());
		RecordStore store = RecordStore.openRecordStore("GameName", false);
		assertEquals(2, store.getRecord(1)[0]);
		store.closeRecordStore();
	}

	@Test
	public void quitAsksAndThenEndsTheProgram() {
		game.toMainMenu();
		game.chooseMenu(5);
		// Quit first waits in -8; the left soft key then moves to -9 and clears the private
		// running flag.
		assertEquals(-8, game.state());
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(-9, game.state());
		assertFalse((Boolean) game.get("running"));
	}

	@Test
	public void newGameWalksInSceneOneAtTheHeroStartAfterTheOpening() {
		game.newGame();
		assertEquals(41, game.scene().state);
		assertEquals(1, GameScreen.sceneId);
		assertEquals(120, game.hero().x);
		assertEquals(160, game.hero().y);
	}

	@Test
	public void hidingTheCanvasPausesTheGameUntilTheLeftSoftKey() {
		game.newGame();
		// A hide followed by a show puts the canvas in pause (-10) on the next frame. The right
		// soft key is ignored there; only the left soft key resumes.
		game.canvas.hideNotify();
		game.canvas.showNotify();
		game.frame(1);
		assertEquals(-10, game.state());
		game.key(GameDriver.RIGHT_SOFT);
		assertEquals(-10, game.state());
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(-7, game.state());
	}

	@Test
	public void pausingAndResumingCountsThePlayTimeBeforeThePauseOnce() throws Exception {
		game.newGame();
		long start = (Long) staticField(GameCanvas.class, "sessionStart").get(null);
		// lastMillis stands in for the clock: 1000 ms before the pause and 3000 ms at the second
		// hide. A total of 4000 would mean the first 1000 ms had been counted twice.
		staticField(GameCanvas.class, "lastMillis").set(null, start + 1000);
		game.canvas.hideNotify();
		game.canvas.showNotify();
		game.frame(1);
		game.key(GameDriver.LEFT_SOFT);
		staticField(GameCanvas.class, "lastMillis").set(null, start + 3000);
		game.canvas.hideNotify();
		assertEquals(3000L, staticField(GameCanvas.class, "playTime").get(null));
	}

	private static Field staticField(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void npcTwelveOffersQuestFiftyWhichPaysItsRewardWhenHandedIn() {
		game.newGame();
		game.walkTo(64, 160);
		game.key(GameDriver.FIRE);
		assertEquals(49, game.scene().state);
		// Option row 1 opens screen 9, and the left soft key there accepts quest 50, which moves
		// it to status 2.
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		assertEquals(50, game.scene().state);
		assertEquals(9, MarketScreen.screen);
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(2, ItemTable.quests[50].status);
		game.untilWalking();
		game.walkTo(game.hero().x, 260);
		game.walkTo(200, 260);
		// Pressing fire at (200, 260) moves quest 50 to status 3.
		game.key(GameDriver.FIRE);
		assertEquals(3, ItemTable.quests[50].status);
		// Gold and the first reward item's count are taken before the hand-in, so both gains can
		// be measured.
		int gold = ItemStore.gold;
		ActionEntry reward = ItemTable.quests[50].rewardItems[0];
		int owned = count(reward.id);
		game.walkTo(game.hero().x, 160);
		game.walkTo(64, 160);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(gold + ItemTable.quests[50].rewardGold, ItemStore.gold);
		assertEquals(owned + reward.count, count(reward.id));
		assertEquals(4, ItemTable.quests[50].status);
	}

	@Test
	public void sceneOneLoadedAfterQuestOneLetsTheHeroWalk() {
		game.newGame();
		game.walkTo(64, 160);
		openOption(1);
		game.key(GameDriver.LEFT_SOFT);
		game.untilWalking();
		assertEquals(4, ItemTable.quests[1].status);
		game.warpToSceneTwelve();
		// From scene 12, walking to (120, 16) leads back to scene 1; the hero must then be able to
		// move 40 px up.
		game.walkTo(120, 16);
		game.untilWalking();
		assertEquals(1, GameScreen.sceneId);
		int y = game.hero().y;
		game.walkTo(game.hero().x, y - 40);
		assertTrue("hero stayed at " + y, game.hero().y < y);
	}

	@Test
	public void chestPaysGoldOnlyOnce() {
		game.newGame();
		game.walkTo(120, 80);
		game.walkTo(40, 80);
		int gold = ItemStore.gold;
		game.key(GameDriver.FIRE);
		game.untilWalking();
		int paid = ItemStore.gold - gold;
		// The chest at (40, 80) pays between 200 and 500 the first time, and nothing on a second
		// press.
		assertTrue("paid " + paid, paid >= 200 && paid <= 500);
		game.key(GameDriver.FIRE);
		game.untilWalking();
		assertEquals(gold + paid, ItemStore.gold);
	}

	@Test
	public void innRestHealsThePartyForFiveHundredGoldOnlyWhenItCanPay() {
		game.newGame();
		game.walkTo(120, 120);
		game.walkTo(176, 120);
		ItemStore.hp[0] = 1;
		// 300 gold is below the 500 price, so gold and hp stay as they were. With 800, the rest
		// costs 500 and fills hp.
		ItemStore.gold = 300;
		restAtTheInn();
		assertEquals(300, ItemStore.gold);
		assertEquals(1, ItemStore.hp[0]);
		ItemStore.gold = 800;
		restAtTheInn();
		assertEquals(300, ItemStore.gold);
		assertEquals(ItemStore.maxHp[0], ItemStore.hp[0]);
	}

	/**
	 * Fire opens the options (49), row 1 opens 51, and a last fire confirms.
	 */
	private void restAtTheInn() {
		game.key(GameDriver.FIRE);
		assertEquals(49, game.scene().state);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		assertEquals(51, game.scene().state);
		game.key(GameDriver.FIRE);
		game.untilWalking();
	}

	@Test
	public void gameMenuOpensEachTab() {
		game.newGame();
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(50, game.scene().state);
		// Tabs 1 to 6 each open with fire and close with the right soft key back to menuState 0;
		// the last right press wraps from tab 6 to tab 1.
		for (int tab = 1; tab <= 6; tab++) {
			assertEquals(tab, MarketScreen.screen);
			game.key(GameDriver.FIRE);
			game.key(GameDriver.RIGHT_SOFT);
			assertEquals(0, MarketScreen.menuState);
			game.key(GameDriver.RIGHT);
		}
		assertEquals(1, MarketScreen.screen);
		game.key(GameDriver.RIGHT_SOFT);
		game.untilWalking();
	}

	@Test
	public void shopSellsForItsPriceOnlyWhenAffordableAndBuysBackAtTheSellPrice() {
		toSceneTwelve();
		ItemStore.gold = 0;
		game.walkTo(64, 240);
		openOption(1);
		assertEquals(7, MarketScreen.screen);
		// With 0 gold, the third press reaches the refusal, and item 0 stays at its starting count
		// of 1.
		pressFire(3); // item, quantity, "not enough gold"
		game.key(GameDriver.RIGHT_SOFT);
		assertEquals(1, count(0));
		ItemStore.gold = 5000;
		pressFire(5);
		// With 5000 gold, five presses buy one item 0 at statTable[0][1]; selling it on screen 8
		// returns statTable[0][2].
		assertEquals(5000 - GameData.statTable[0][1], ItemStore.gold);
		assertEquals(2, count(0));
		game.key(GameDriver.RIGHT_SOFT);
		assertEquals(49, game.scene().state);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		assertEquals(8, MarketScreen.screen);
		pressFire(5);
		assertEquals(5000 - GameData.statTable[0][1] + GameData.statTable[0][2], ItemStore.gold);
		assertEquals(1, count(0));
	}

	@Test
	public void shopSellsAnItemNotYetOwnedWhileTheItemListEndsInAnEmptySlot() throws Exception {
		toSceneTwelve();
		// Adds a null slot at the end of the list; count skips null entries.
		ItemStore.items = Arrays.copyOf(ItemStore.items, ItemStore.items.length + 1);
		ItemStore.gold = 5000;
		game.walkTo(64, 240);
		openOption(1);
		game.key(GameDriver.DOWN);
		// Reads the id in the second shop row from MarketScreen's private stock through the row's
		// index.
		int id = ((ActionEntry[]) staticField(MarketScreen.class, "shopStock").get(null))[MarketScreen.slotIndices[1]].id;
		assertEquals(0, count(id));
		pressFire(5);
		assertEquals(1, count(id));
		assertEquals(5000 - GameData.statTable[id][1], ItemStore.gold);
	}

	@Test
	public void refiningACardWithAStoneBoughtFromNpcTwentyOneCostsTheFusionCostAndRaisesIt() {
		toSceneTwelve();
		ItemStore.gold = 1000;
		game.walkTo(120, 160);
		game.walkTo(176, 160);
		openOption(1);
		// Four presses on NPC 21's first option buy one stone (79) at servicePrices[0].
		pressFire(4);
		assertEquals(1000 - GameData.servicePrices[0], ItemStore.gold);
		assertEquals(1, count(79));
		game.key(GameDriver.RIGHT_SOFT);
		game.key(GameDriver.RIGHT_SOFT);
		game.untilWalking();
		game.walkTo(120, 160);
		game.walkTo(120, 240);
		game.walkTo(64, 240);
		openOption(1);
		pressFire(5);
		int gold = ItemStore.gold;
		game.key(GameDriver.RIGHT_SOFT);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		// Two rows down from the shop opens refining, screen 10; the card, the stone and start are
		// picked in order, then LEFT picks yes.
		assertEquals(10, MarketScreen.screen);
		pressFire(2); // the card: the spare item 0
		game.key(GameDriver.DOWN);
		pressFire(2); // the stone
		game.key(GameDriver.DOWN);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE); // start
		game.key(GameDriver.LEFT); // yes
		game.key(GameDriver.FIRE);
		assertEquals(gold - GameData.fusionCosts[0], ItemStore.gold);
		assertEquals(1, count(0));
		assertEquals(0, count(79));
		assertEquals(1, count(0 * 9 + 200 + 2));
	}

	@Test
	public void theOneTimeServiceOfNpcTwentyOneTakesItsOwnPriceAndLeavesTheList() {
		toSceneTwelve();
		ItemStore.gold = 1000;
		game.walkTo(120, 160);
		game.walkTo(176, 160);
		openOption(1);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.DOWN);
		pressFire(4);
		assertEquals(1000 - GameData.servicePrices[2], ItemStore.gold);
		// The third service costs servicePrices[2], removes itself from the list so the slot menu
		// holds two entries, and sets extraFlag to 1.
		assertEquals(2, GameCanvas.slotMenu.itemTotal);
		assertEquals(1, game.scene().extraFlag);
	}

	@Test
	public void worldMapZoneOpensTheMapAndTravellingLoadsTheChosenNode() {
		toSceneTwelve();
		// In scene 12, (120, 296) opens the world map (52); one right press and fire travel to
		// node 10.
		game.walkTo(120, 296);
		assertEquals(52, game.scene().state);
		game.key(GameDriver.RIGHT);
		game.key(GameDriver.FIRE);
		game.untilWalking();
		assertEquals(10, GameScreen.sceneId);
		assertEquals(10, GameScreen.locationId);
	}

	/**
	 * The 20-second timeout fails the test if moving the cursor with locationId 24 never returns.
	 */
	@Test(timeout = 20000)
	public void worldMapOpenedInSceneTwentyFourMovesTheCursorWithoutHanging() {
		toSceneTwelve();
		GameScreen.locationId = 24;
		game.walkTo(120, 296);
		assertEquals(52, game.scene().state);
		game.key(GameDriver.RIGHT);
		assertEquals(52, game.scene().state);
	}

	@Test
	public void skillPageListsEverySourceOfAMemberWhoseSlotsAreAllFilled() {
		game.newGame();
		// Fills every slot from 6 on with one of three skill ids, all from source 0, so all of
		// member 0's slots are taken.
		for (int slot = 6; slot < ItemStore.slotIds[0].length; slot++) {
			ItemStore.slotIds[0][slot] = GameData.skillTable[slot % 3][0];
			ItemStore.slotSources[0][slot] = 0;
		}
		game.key(GameDriver.LEFT_SOFT);
		for (int tab = 1; tab < 5; tab++) {
			game.key(GameDriver.RIGHT);
		}
		assertEquals(5, MarketScreen.screen);
		assertEquals(4, MarketScreen.slotIndices[0]); // source 25
		assertEquals(5, MarketScreen.slotIndices[1]); // source 28
		assertEquals(0, MarketScreen.slotIndices[2]); // source 0: slots 0-3, then 6-16
		assertEquals(16, MarketScreen.slotIndices[16]);
	}

	private void toSceneTwelve() {
		game.newGame();
		game.warpToSceneTwelve();
		assertEquals(12, GameScreen.sceneId);
	}

	/** Talks to the NPC the hero faces and picks one of its options. */
	private void openOption(int row) {
		// Fails at once if talking to the NPC does not open the options (49) or the chosen option
		// does not reach 50.
		game.key(GameDriver.FIRE);
		assertEquals(49, game.scene().state);
		for (int i = 0; i < row; i++) {
			game.key(GameDriver.DOWN);
		}
		game.key(GameDriver.FIRE);
		assertEquals(50, game.scene().state);
	}

	private void pressFire(int times) {
		for (int i = 0; i < times; i++) {
			game.key(GameDriver.FIRE);
		}
	}

	private static int count(int id) {
		int count = 0;
		// Sums the counts of every entry with this id and skips null entries, so it still works
		// while the list ends in an empty slot.
		for (ActionEntry entry : ItemStore.items) {
			if (entry != null && entry.id == id) {
				count += entry.count;
			}
		}
		return count;
	}
}
