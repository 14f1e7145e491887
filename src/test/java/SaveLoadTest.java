import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

public class SaveLoadTest {
	private GameDriver game;

	@Before
	public void setUp() {
		// Each test starts from a fresh new game.
		game = new GameDriver();
		game.newGame();
	}

	@Test
	public void aSlotSavedInGameAndLoadedFromTheTitleRestoresPartyGoldQuestsAndScene() {
		game.warpToSceneTwelve();
		ItemStore.gold = 1234;
		ItemStore.levels[0] = 7;
		ItemTable.quests[51].status = 2;
		saveInSlotZero();
		quitToTitleAndLoadSlotZero();
		assertEquals(12, GameScreen.sceneId);
		assertEquals(1234, ItemStore.gold);
		assertEquals(7, ItemStore.levels[0]);
		assertEquals(2, ItemTable.quests[51].status);
		assertEquals(0, ItemStore.party[0]);
		assertEquals(1, ItemStore.party[1]);
		assertEquals(120, game.hero().x);
		assertEquals(240, game.hero().y);
	}

	@Test
	public void deletingASlotClearsItSoTheTitleOffersNoLoad() {
		saveInSlotZero();
		openSystemRow(0);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.DOWN);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		// A cleared slot has first byte 0. Saving makes it non-zero, as saveInSlotZero checks.
		assertEquals(0, ((byte[]) game.get("saveData"))[0]);
		backToWalking();
		openSystemRow(3);
		game.key(GameDriver.LEFT_SOFT);
		game.frame(6);
		game.key(GameDriver.FIRE);
		assertEquals(-6, game.state());
		// With every slot empty, the title's first menu action must no longer be the one a saved
		// game gives.
		assertNotEquals(0, ((int[]) game.get("menuActions"))[0]);
	}

	@Test
	public void afterLoadingFromTheTitleTheSystemSaveRowOffersSaving() {
		saveInSlotZero();
		quitToTitleAndLoadSlotZero();
		openSystemRow(0);
		assertEquals(-11, game.state());
		// After a load from the title, the slot list must be back in menuMode 0, so this row saves
		// instead of loading.
		assertEquals(0, GameCanvas.menuMode);
		game.key(GameDriver.FIRE);
		assertEquals(Strings.menuTexts[0], ((String[]) game.get("optionLabels"))[0]);
	}

	/** Game menu (left soft key), the system tab (left of the status tab), then one of its rows: 0 save, 1 load, 2 sound, 3 quit. */
	private void openSystemRow(int row) {
		game.key(GameDriver.LEFT_SOFT);
		game.key(GameDriver.LEFT);
		// Screen 6 is the system tab, one step left of where the menu opens.
		assertEquals(6, MarketScreen.screen);
		game.key(GameDriver.FIRE);
		for (int i = 0; i < row; i++) {
			game.key(GameDriver.DOWN);
		}
		game.key(GameDriver.FIRE);
	}

	/** System menu Save, slot 0, Save, confirm; then back to walking. */
	private void saveInSlotZero() {
		openSystemRow(0);
		assertEquals(-11, game.state());
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		// Two frames let the save be written before its first byte is checked.
		game.frame(2);
		assertNotEquals(0, ((byte[]) game.get("saveData"))[0]);
		backToWalking();
	}

	/** Right soft key out of the slot list, the system list and the menu. */
	private void backToWalking() {
		game.key(GameDriver.RIGHT_SOFT);
		game.key(GameDriver.RIGHT_SOFT);
		game.key(GameDriver.RIGHT_SOFT);
		game.untilWalking();
	}

	/** System menu Quit, yes, title, main menu Load, slot 0, Load, confirm; until walking in the loaded game. */
	private void quitToTitleAndLoadSlotZero() {
		openSystemRow(3);
		assertEquals(-8, game.state());
		game.key(GameDriver.LEFT_SOFT);
		assertEquals(-5, game.state());
		game.frame(6);
		game.key(GameDriver.FIRE);
		game.chooseMenu(0);
		assertEquals(-11, game.state());
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		game.untilWalking();
	}
}
