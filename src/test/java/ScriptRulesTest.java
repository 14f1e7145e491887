/*
 * Tests ScriptScheduler on three points. It checks which steps scene 1 queues for a new game and
 * for a game whose quest 1 has status 4. It checks how a chain of steps linked by next runs across
 * updates, with a hold and a wait for a dialog resume. It checks how a step gated on a quest waits
 * for that quest. Steps are BaseInfo objects made by step, and the private queue is inspected
 * through reflection. Before each test, setUp makes a GameScreen, resets the quests and script
 * slots, and sets scene 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class ScriptRulesTest {
	private GameScreen screen;

	@Before
	public void setUp() {
		Emulator.start();
		screen = new GameScreen(new GameCanvas(null, null));
		ItemTable.initQuests();
		ScriptScheduler.resetSlots();
		GameScreen.sceneId = 1;
	}

	@Test
	public void sceneOneQueuesTheIntroOnlyForANewGame() throws Exception {
		SequenceBuilder.runStage();
		assertTrue(hasStep(100, -4, -1, -2));
		assertTrue(hasStep(0, -15, 152, 0));
		assertFalse(hasStep(0, -15, 300, 1));

		ScriptScheduler.clearScripts();
		// Status 4 on quest 1 swaps the intro step for the step with target 300.
		ItemTable.quests[1].status = 4;
		SequenceBuilder.runStage();
		assertFalse(hasStep(100, -4, -1, -2));
		assertTrue(hasStep(0, -15, 300, 1));
	}

	@Test
	public void chainRunsInOrderHoldsForPlayAndWaitsForDialogResume() throws Exception {
		// Steps 10 to 13 are linked through next, and -1 ends the chain.
		ScriptScheduler.push(step(10, 11, -18, 5));
		ScriptScheduler.push(step(11, 12, -7, 3));
		ScriptScheduler.push(step(12, 13, -8, 27));
		ScriptScheduler.push(step(13, -1, -18, 6));
		ScriptScheduler.startScript(10);

		// The first update runs step 10, which sets flag 5 to 1.
		ScriptScheduler.update();
		assertEquals(1, ItemTable.flags[5]);
		for (int frame = 0; frame < 4; frame++) {
			ScriptScheduler.update();
			assertNotEquals(46, screen.nextState);
		}
		// nextState becomes 46 on the sixth update, after the hold. The chain then waits: five
		// more updates leave flag 6 at 0.
		ScriptScheduler.update();
		assertEquals(46, screen.nextState);
		for (int frame = 0; frame < 5; frame++) {
			ScriptScheduler.update();
		}
		assertEquals(0, ItemTable.flags[6]);

		// The screen's private resumeSlot names the slot to resume; the next update then runs step
		// 13.
		ScriptScheduler.resume(field(screen, "resumeSlot").getInt(screen));
		ScriptScheduler.update();
		assertEquals(1, ItemTable.flags[6]);
	}

	@Test
	public void resumingAStepWhoseFollowUpQueuesNothingReturnsNoStep() {
		ScriptScheduler.push(step(30, 31, -18, 8));
		ScriptScheduler.startScript(30);
		// The follow-up step, 31, was never pushed, so resuming has no step to return.
		assertNull(ScriptScheduler.resume(0));
	}

	@Test
	public void stepGatedOnAnUnfinishedQuestWaitsForThatQuest() {
		BaseInfo gated = step(20, -1, -18, 7);
		// The quest number sits above the low three bits: 2 << 3 = 16 gates the step on quest 2.
		gated.trigger = 2 << 3;
		ScriptScheduler.push(gated);
		ScriptScheduler.startScript(20);

		ScriptScheduler.update();
		ScriptScheduler.update();
		assertEquals(0, ItemTable.flags[7]);

		// Status 4 releases the gate, and the step runs on the next update.
		ItemTable.quests[2].status = 4;
		ScriptScheduler.update();
		assertEquals(1, ItemTable.flags[7]);
	}

	private static BaseInfo step(int id, int next, int opcode, int value) {
		// Only id, next, opcode and value are set; trigger stays 0, as in the chain test, whose
		// steps run without waiting.
		BaseInfo info = new BaseInfo();
		info.id = (short) id;
		info.next = (short) next;
		info.opcode = (byte) opcode;
		info.value = value;
		return info;
	}

	private static boolean hasStep(int id, int opcode, int target, int value) throws Exception {
		// Scans the private static queue, up to count, for a step matching all four values.
		BaseInfo[] scripts = (BaseInfo[]) field(ScriptScheduler.class, "scripts").get(null);
		int count = field(ScriptScheduler.class, "count").getInt(null);
		for (int i = 0; i < count; i++) {
			if (scripts[i].id == id && scripts[i].opcode == opcode && scripts[i].target == target
					&& scripts[i].value == value) {
				return true;
			}
		}
		return false;
	}

	private static Field field(Object owner, String name) throws Exception {
		// A Class argument gives that class's static fields; any other object gives its instance
		// fields.
		Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
