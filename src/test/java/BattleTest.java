/*
 * Starts each test from a new game, walks the hero into a wandering enemy to open a battle, then
 * presses fire and runs frames to check hit damage, rewards, defeat, a scripted battle's follow-up
 * and the battle shop. Battle internals are read by reflection from BattleScene's private state
 * and foes fields. Outcomes are forced by writing the static stores directly; for example, setting
 * every foe's hp to 1 lets one hit per foe end the fight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
	private GameDriver game;

	@Before
	public void setUp() {
		game = new GameDriver();
		game.newGame();
	}

	@Test
	public void touchingTheSceneEnemyStartsABattle() {
		touchTheEnemy();
		// 42 is the scene state that touchTheEnemy waits for, and the one this test expects once
		// contact is made.
		assertEquals(42, game.scene().state);
		assertTrue(foes().length >= 1);
	}

	@Test
	public void aMembersAttackLowersTheFoesHpByTheHitDamage() {
		touchTheEnemy();
		// With critChance[0] at 0, the hit can be expected to equal exactly what calcHitDamage
		// returns.
		ItemStore.critChance[0] = 0;
		SpriteInstance foe = foes()[0];
		// 10000 hp keeps the foe alive after one hit, so the hp difference measures the damage.
		foe.hp = 10000;
		int damage = BattleFormulas.calcHitDamage((byte) 0, foe, (byte) 0, 0);
		game.key(GameDriver.FIRE);
		game.key(GameDriver.FIRE);
		assertEquals(10000 - damage, foe.hp);
	}

	@Test
	public void winningPaysGoldAndExpAndReturnsToTheMap() {
		touchTheEnemy();
		for (SpriteInstance foe : foes()) {
			foe.hp = 1;
		}
		int gold = ItemStore.gold;
		int exp = ItemStore.exp[0];
		int level = ItemStore.levels[0];
		// The table row is chosen by foe id minus 220. drop[0] and drop[1] bound the gold per foe:
		// with three foes and a row of {10, 20}, the payout must fall in 30..60.
		int[] drop = GameData.dropTable[foes()[0].id - 220];
		int count = foes().length;
		attackUntilWon();
		int paid = ItemStore.gold - gold;
		assertTrue("paid " + paid, paid >= drop[0] * count && paid <= drop[1] * count);
		// Passes on a raised exp or a raised level, since either shows that experience was
		// granted.
		assertTrue(ItemStore.exp[0] > exp || ItemStore.levels[0] > level);
		game.key(GameDriver.FIRE);
		game.untilWalking();
		assertEquals(41, game.scene().state);
	}

	@Test
	public void losingEndsTheGame() {
		touchTheEnemy();
		for (SpriteInstance foe : foes()) {
			foe.hp = 10000;
		}
		// Foes at 10000 hp cannot be killed in time, and members at 1 hp with no dodge fall to the
		// first blows.
		for (int m = 0; m < 4; m++) {
			ItemStore.hp[m] = 1;
			ItemStore.dodgeChance[m] = 0;
		}
		// Stops once members 0 and 1 are both at 0 hp, or after 200 presses; only those two
		// members are checked.
		for (int i = 0; i < 200 && (ItemStore.hp[0] > 0 || ItemStore.hp[1] > 0); i++) {
			game.key(GameDriver.FIRE);
		}
		game.frame(20);
		// The scene is taken before the last press, so the 45 check reads the scene that ran the
		// battle.
		GameScreen scene = game.scene();
		game.key(GameDriver.FIRE);
		assertEquals(45, scene.state);
		assertEquals(-5, game.state());
	}

	@Test
	public void aScriptedBattleWonStartsItsFollowUpChain() {
		GameScreen.sceneId = 22;
		game.scene().nextState = 40;
		// Presses fire while the scene sits in 46 or 48, the states untilWalking also answers with
		// fire, and otherwise runs single frames, for at most 2000 rounds.
		for (int i = 0; i < 2000 && game.scene().state != 42; i++) {
			if (game.scene().state == 46 || game.scene().state == 48) {
				game.key(GameDriver.FIRE);
			} else {
				game.frame(1);
			}
		}
		assertEquals(42, game.scene().state);
		assertEquals(1, game.scene().pendingBranch);
		assertEquals(268 + 7, foes()[0].id);
		for (SpriteInstance foe : foes()) {
			foe.hp = 1;
		}
		attackUntilWon();
		game.key(GameDriver.FIRE);
		game.untilWalking();
		// Status 4 is the value DataRulesTest sets for a finished quest.
		assertEquals(4, ItemTable.quests[32].status);
	}

	@Test
	public void eachStageBossFromTwoSixtyEightDropsItsOwnCard() {
		// Ids 268 to 270 give card 80 in counts 1 to 3; 272 and 278 give one card 81, and 276
		// gives two.
		assertDrop(80, 1, BattleFormulas.stageDrop((short) 268));
		assertDrop(80, 2, BattleFormulas.stageDrop((short) 269));
		assertDrop(80, 3, BattleFormulas.stageDrop((short) 270));
		assertDrop(81, 1, BattleFormulas.stageDrop((short) 272));
		assertDrop(81, 2, BattleFormulas.stageDrop((short) 276));
		assertDrop(81, 1, BattleFormulas.stageDrop((short) 278));
	}

	private static void assertDrop(int id, int count, ActionEntry drop) {
		assertEquals(id, drop.id);
		assertEquals(count, drop.count);
	}

	@Test
	public void theBattleShopRefusesGoldBelowItsDoublePrice() {
		touchTheEnemy();
		for (int i = 0; i < 3; i++) {
			game.key(GameDriver.DOWN);
		}
		game.key(GameDriver.FIRE);
		assertEquals(7, MarketScreen.screen);
		// statTable[id][1] is the price the shop charges. Gold is set one short of twice that
		// price (a price of 100 gives 199), and five fire presses must leave it untouched.
		int id = BattleFormulas.idGroups[BattleFormulas.shopGroup(127, 1)][MarketScreen.slotIndices[0]];
		int gold = 2 * GameData.statTable[id][1] - 1;
		ItemStore.gold = gold;
		for (int i = 0; i < 5; i++) {
			game.key(GameDriver.FIRE);
		}
		assertEquals(gold, ItemStore.gold);
	}

	@Test
	public void finishWithNoBattleRunningDoesNothing() {
		// Called while the scene is walking, so no battle exists; after a frame the scene must
		// still be in 41.
		game.scene().battle.finish();
		game.frame(1);
		assertEquals(41, game.scene().state);
	}

	/** From the hero's start in scene 1, up and across into the wandering enemy near (200,40). */
	private void touchTheEnemy() {
		// Seed 3 makes the enemy's wandering the same on every run. The loop waits at most five
		// frames for 42 and asserts nothing, leaving the check to the callers.
		GameCanvas.random = new Random(3);
		game.walkTo(120, 40);
		game.walkTo(230, 40);
		for (int i = 0; i < 5 && game.scene().state != 42; i++) {
			game.frame(1);
		}
	}

	/** Each living member attacks the first living foe until the battle is won; then lets the last blow's effects end. */
	private void attackUntilWon() {
		// At most 100 presses; the loop stops once the battle's private state reads 6, the value
		// this helper treats as won.
		for (int i = 0; i < 100 && ((Integer) battle("state")) != 6; i++) {
			game.key(GameDriver.FIRE);
		}
		assertEquals(6, battle("state"));
		game.frame(20);
	}

	private SpriteInstance[] foes() {
		return (SpriteInstance[]) battle("foes");
	}

	/**
	 * Reads a private field of the scene's current BattleScene by name. Any reflection failure is
	 * rethrown unchecked, so the test fails instead of reading null.
	 */
	private Object battle(String name) {
		try {
			Field field = BattleScene.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game.scene().battle);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
