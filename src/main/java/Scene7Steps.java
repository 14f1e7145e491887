/*
 * Queues two scripted sequences into ScriptScheduler, each step a new BaseInfo with an id, an
 * optional next id, an opcode and, depending on the opcode, a target, a value or both. The first
 * sequence is queued when quests[8].status is 1, the second when quests[9].status is 1 and
 * quests[13].status is 4. The checks are independent, so one call can queue neither, either or
 * both, and when both hold their records share ids 0 to 5. Local names such as speed, face or talk
 * only label the records; only their field values reach the scheduler.
 */
import lombok.val;

// Builds scripted event sequences: queues conditional steps, depending on item states, into the
// script scheduler.
public final class Scene7Steps {

	/**
	 * Records are pushed in source order, so within one id they reach ScriptScheduler in the order
	 * written, for example at id 206 opcode 8, then -3, then -5.
	 */
	static void sendConditionalSequences() {
		if (ItemTable.quests[8].status == 1) {
			// Both blocks open the same way, opcode -37 with value 9 on target 1 and then on
			// target 0, all under id 0.
			val speed = new BaseInfo();
			speed.id = 0;
			speed.opcode = -37;
			speed.target = 1;
			speed.value = 9;
			ScriptScheduler.push(speed);

			val speed2 = new BaseInfo();
			speed2.id = 0;
			speed2.opcode = -37;
			speed2.target = 0;
			speed2.value = 9;
			ScriptScheduler.push(speed2);

			// Targets 200, 205, 201, 204, 202, 203, 118, 117, 119, 1 and 0 each get opcode -16
			// then opcode -15 with value 2; only the -16 value varies, for example 2 for 200, 1
			// for 201, 3 for 204 and 0 for 202.
			val face = new BaseInfo();
			face.id = 0;
			face.opcode = -16;
			face.target = 200;
			face.value = 2;
			ScriptScheduler.push(face);

			val pose = new BaseInfo();
			pose.id = 0;
			pose.opcode = -15;
			pose.target = 200;
			pose.value = 2;
			ScriptScheduler.push(pose);

			val face2 = new BaseInfo();
			face2.id = 0;
			face2.opcode = -16;
			face2.target = 205;
			face2.value = 2;
			ScriptScheduler.push(face2);

			val pose2 = new BaseInfo();
			pose2.id = 0;
			pose2.opcode = -15;
			pose2.target = 205;
			pose2.value = 2;
			ScriptScheduler.push(pose2);

			val face3 = new BaseInfo();
			face3.id = 0;
			face3.opcode = -16;
			face3.target = 201;
			face3.value = 1;
			ScriptScheduler.push(face3);

			val pose3 = new BaseInfo();
			pose3.id = 0;
			pose3.opcode = -15;
			pose3.target = 201;
			pose3.value = 2;
			ScriptScheduler.push(pose3);

			val face4 = new BaseInfo();
			face4.id = 0;
			face4.opcode = -16;
			face4.target = 204;
			face4.value = 3;
			ScriptScheduler.push(face4);

			val pose4 = new BaseInfo();
			pose4.id = 0;
			pose4.opcode = -15;
			pose4.target = 204;
			pose4.value = 2;
			ScriptScheduler.push(pose4);

			val face5 = new BaseInfo();
			face5.id = 0;
			face5.opcode = -16;
			face5.target = 202;
			face5.value = 0;
			ScriptScheduler.push(face5);

			val pose5 = new BaseInfo();
			pose5.id = 0;
			pose5.opcode = -15;
			pose5.target = 202;
			pose5.value = 2;
			ScriptScheduler.push(pose5);

			val face6 = new BaseInfo();
			face6.id = 0;
			face6.opcode = -16;
			face6.target = 203;
			face6.value = 0;
			ScriptScheduler.push(face6);

			val pose6 = new BaseInfo();
			pose6.id = 0;
			pose6.opcode = -15;
			pose6.target = 203;
			pose6.value = 2;
			ScriptScheduler.push(pose6);

			val face7 = new BaseInfo();
			face7.id = 0;
			face7.opcode = -16;
			face7.target = 118;
			face7.value = 0;
			ScriptScheduler.push(face7);

			val pose7 = new BaseInfo();
			pose7.id = 0;
			pose7.opcode = -15;
			pose7.target = 118;
			pose7.value = 2;
			ScriptScheduler.push(pose7);

			val face8 = new BaseInfo();
			face8.id = 0;
			face8.opcode = -16;
			face8.target = 117;
			face8.value = 2;
			ScriptScheduler.push(face8);

			val pose8 = new BaseInfo();
			pose8.id = 0;
			pose8.opcode = -15;
			pose8.target = 117;
			pose8.value = 2;
			ScriptScheduler.push(pose8);

			val face9 = new BaseInfo();
			face9.id = 0;
			face9.opcode = -16;
			face9.target = 119;
			face9.value = 2;
			ScriptScheduler.push(face9);

			val pose9 = new BaseInfo();
			pose9.id = 0;
			pose9.opcode = -15;
			pose9.target = 119;
			pose9.value = 2;
			ScriptScheduler.push(pose9);

			val face10 = new BaseInfo();
			face10.id = 0;
			face10.opcode = -16;
			face10.target = 1;
			face10.value = 2;
			ScriptScheduler.push(face10);

			val pose10 = new BaseInfo();
			pose10.id = 0;
			pose10.opcode = -15;
			pose10.target = 1;
			pose10.value = 2;
			ScriptScheduler.push(pose10);

			val face11 = new BaseInfo();
			face11.id = 0;
			face11.opcode = -16;
			face11.target = 0;
			face11.value = 2;
			ScriptScheduler.push(face11);

			val pose11 = new BaseInfo();
			pose11.id = 0;
			pose11.opcode = -15;
			pose11.target = 0;
			pose11.value = 2;
			ScriptScheduler.push(pose11);

			// After the paired records, target 0 gets opcode -17 with value 0 and target 117 gets
			// opcode -13, still as id-0 records with no next.
			val place = new BaseInfo();
			place.id = 0;
			place.opcode = -17;
			place.target = 0;
			place.value = 0;
			ScriptScheduler.push(place);

			val follow = new BaseInfo();
			follow.id = 0;
			follow.opcode = -13;
			follow.target = 117;
			ScriptScheduler.push(follow);

			// Only this id-0 record names a next, starting the chain 0 → 1 → 2 → 3 → 4 → 5: opcode
			// -34 on target 117 with value 5, then opcode -8 with values 71, 72 and 81.
			val cutscene = new BaseInfo();
			cutscene.id = 0;
			cutscene.next = 1;
			cutscene.opcode = -4;
			ScriptScheduler.push(cutscene);

			val effect = new BaseInfo();
			effect.id = 1;
			effect.next = 2;
			effect.opcode = -34;
			effect.target = 117;
			effect.value = 5;
			ScriptScheduler.push(effect);

			val talk = new BaseInfo();
			talk.id = 2;
			talk.next = 3;
			talk.opcode = -8;
			talk.value = 71;
			ScriptScheduler.push(talk);

			val talk2 = new BaseInfo();
			talk2.id = 3;
			talk2.next = 4;
			talk2.opcode = -8;
			talk2.value = 72;
			ScriptScheduler.push(talk2);

			val talk3 = new BaseInfo();
			talk3.id = 4;
			talk3.next = 5;
			talk3.opcode = -8;
			talk3.value = 81;
			ScriptScheduler.push(talk3);

			// Id 5 ends that chain with three records and no next: opcode -13 on target 0, then
			// opcode -14 on targets 1 and 0 with values 3 and 2.
			val follow2 = new BaseInfo();
			follow2.id = 5;
			follow2.opcode = -13;
			follow2.target = 0;
			ScriptScheduler.push(follow2);

			val walk = new BaseInfo();
			walk.id = 5;
			walk.opcode = -14;
			walk.target = 1;
			walk.value = 3;
			ScriptScheduler.push(walk);

			val walk2 = new BaseInfo();
			walk2.id = 5;
			walk2.opcode = -14;
			walk2.target = 0;
			walk2.value = 2;
			ScriptScheduler.push(walk2);

			// Ids 203 and 204 set targets 1 and 0 to value 0 with opcode -15; only 204 names a
			// next, 206.
			val pose12 = new BaseInfo();
			pose12.id = 203;
			pose12.opcode = -15;
			pose12.target = 1;
			pose12.value = 0;
			ScriptScheduler.push(pose12);

			val pose13 = new BaseInfo();
			pose13.id = 204;
			pose13.next = 206;
			pose13.opcode = -15;
			pose13.target = 0;
			pose13.value = 0;
			ScriptScheduler.push(pose13);

			// Id 206 holds opcode 8, then opcode -3 on target 0 with value 5, then opcode -5; the
			// second block ends the same way at id 106 with opcode 9 and value 11.
			val complete = new BaseInfo();
			complete.id = 206;
			complete.opcode = 8;
			ScriptScheduler.push(complete);

			val changeScene = new BaseInfo();
			changeScene.id = 206;
			changeScene.opcode = -3;
			changeScene.target = 0;
			changeScene.value = 5;
			ScriptScheduler.push(changeScene);

			val endCutscene = new BaseInfo();
			endCutscene.id = 206;
			endCutscene.opcode = -5;
			ScriptScheduler.push(endCutscene);

		}
		// Both statuses must match: quest 9 at 1 with quest 13 at 4 queues this block, while quest
		// 13 at 1 skips it even with quest 9 at 1.
		if (ItemTable.quests[9].status == 1 && ItemTable.quests[13].status == 4) {
			val speed3 = new BaseInfo();
			speed3.id = 0;
			speed3.opcode = -37;
			speed3.target = 1;
			speed3.value = 9;
			ScriptScheduler.push(speed3);

			val speed4 = new BaseInfo();
			speed4.id = 0;
			speed4.opcode = -37;
			speed4.target = 0;
			speed4.value = 9;
			ScriptScheduler.push(speed4);

			// The -16/-15 pairs repeat for targets 200, 205, 201, 204, 202, 203, 117 and 119,
			// without 118, 1 and 0, and target 119 gets -16 value 0 here against 2 in the first
			// block.
			val face12 = new BaseInfo();
			face12.id = 0;
			face12.opcode = -16;
			face12.target = 200;
			face12.value = 2;
			ScriptScheduler.push(face12);

			val pose14 = new BaseInfo();
			pose14.id = 0;
			pose14.opcode = -15;
			pose14.target = 200;
			pose14.value = 2;
			ScriptScheduler.push(pose14);

			val face13 = new BaseInfo();
			face13.id = 0;
			face13.opcode = -16;
			face13.target = 205;
			face13.value = 2;
			ScriptScheduler.push(face13);

			val pose15 = new BaseInfo();
			pose15.id = 0;
			pose15.opcode = -15;
			pose15.target = 205;
			pose15.value = 2;
			ScriptScheduler.push(pose15);

			val face14 = new BaseInfo();
			face14.id = 0;
			face14.opcode = -16;
			face14.target = 201;
			face14.value = 1;
			ScriptScheduler.push(face14);

			val pose16 = new BaseInfo();
			pose16.id = 0;
			pose16.opcode = -15;
			pose16.target = 201;
			pose16.value = 2;
			ScriptScheduler.push(pose16);

			val face15 = new BaseInfo();
			face15.id = 0;
			face15.opcode = -16;
			face15.target = 204;
			face15.value = 3;
			ScriptScheduler.push(face15);

			val pose17 = new BaseInfo();
			pose17.id = 0;
			pose17.opcode = -15;
			pose17.target = 204;
			pose17.value = 2;
			ScriptScheduler.push(pose17);

			val face16 = new BaseInfo();
			face16.id = 0;
			face16.opcode = -16;
			face16.target = 202;
			face16.value = 0;
			ScriptScheduler.push(face16);

			val pose18 = new BaseInfo();
			pose18.id = 0;
			pose18.opcode = -15;
			pose18.target = 202;
			pose18.value = 2;
			ScriptScheduler.push(pose18);

			val face17 = new BaseInfo();
			face17.id = 0;
			face17.opcode = -16;
			face17.target = 203;
			face17.value = 0;
			ScriptScheduler.push(face17);

			val pose19 = new BaseInfo();
			pose19.id = 0;
			pose19.opcode = -15;
			pose19.target = 203;
			pose19.value = 2;
			ScriptScheduler.push(pose19);

			val face18 = new BaseInfo();
			face18.id = 0;
			face18.opcode = -16;
			face18.target = 117;
			face18.value = 2;
			ScriptScheduler.push(face18);

			val pose20 = new BaseInfo();
			pose20.id = 0;
			pose20.opcode = -15;
			pose20.target = 117;
			pose20.value = 2;
			ScriptScheduler.push(pose20);

			val face19 = new BaseInfo();
			face19.id = 0;
			face19.opcode = -16;
			face19.target = 119;
			face19.value = 0;
			ScriptScheduler.push(face19);

			val pose21 = new BaseInfo();
			pose21.id = 0;
			pose21.opcode = -15;
			pose21.target = 119;
			pose21.value = 2;
			ScriptScheduler.push(pose21);

			// Opcode -17 goes to targets 119, 1 and 0 with values 1, 3 and 2; target 0 then gets a
			// second opcode -37 with value 9 and an opcode -15 with value 0.
			val place2 = new BaseInfo();
			place2.id = 0;
			place2.opcode = -17;
			place2.target = 119;
			place2.value = 1;
			ScriptScheduler.push(place2);

			val place3 = new BaseInfo();
			place3.id = 0;
			place3.opcode = -17;
			place3.target = 1;
			place3.value = 3;
			ScriptScheduler.push(place3);

			val place4 = new BaseInfo();
			place4.id = 0;
			place4.opcode = -17;
			place4.target = 0;
			place4.value = 2;
			ScriptScheduler.push(place4);

			val speed5 = new BaseInfo();
			speed5.id = 0;
			speed5.opcode = -37;
			speed5.target = 0;
			speed5.value = 9;
			ScriptScheduler.push(speed5);

			val pose22 = new BaseInfo();
			pose22.id = 0;
			pose22.opcode = -15;
			pose22.target = 0;
			pose22.value = 0;
			ScriptScheduler.push(pose22);

			val follow3 = new BaseInfo();
			follow3.id = 0;
			follow3.opcode = -13;
			follow3.target = 117;
			ScriptScheduler.push(follow3);

			// Only this id-0 record names a next, starting the chain 0 → 1 → … → 6: step 1 is
			// opcode -34 on target 117 with value 4, against 5 in the first block, and step 2 is
			// opcode -8 with value 73.
			val cutscene2 = new BaseInfo();
			cutscene2.id = 0;
			cutscene2.next = 1;
			cutscene2.opcode = -4;
			ScriptScheduler.push(cutscene2);

			val effect2 = new BaseInfo();
			effect2.id = 1;
			effect2.next = 2;
			effect2.opcode = -34;
			effect2.target = 117;
			effect2.value = 4;
			ScriptScheduler.push(effect2);

			val talk4 = new BaseInfo();
			talk4.id = 2;
			talk4.next = 3;
			talk4.opcode = -8;
			talk4.value = 73;
			ScriptScheduler.push(talk4);

			// Steps 3 and 5 both use opcode -19, step 5 with value 0, and step 4 between them
			// gives target 117 opcode -15 with value 11.
			val fade = new BaseInfo();
			fade.id = 3;
			fade.next = 4;
			fade.opcode = -19;
			fade.value = 10291213;
			ScriptScheduler.push(fade);

			val pose23 = new BaseInfo();
			pose23.id = 4;
			pose23.next = 5;
			pose23.opcode = -15;
			pose23.target = 117;
			pose23.value = 11;
			ScriptScheduler.push(pose23);

			val fade2 = new BaseInfo();
			fade2.id = 5;
			fade2.next = 6;
			fade2.opcode = -19;
			fade2.value = 0;
			ScriptScheduler.push(fade2);

			// Id 6 sends opcode -14 to targets 1 and 0 with values 5 and 0 and names no next; ids
			// 7 → 8 follow as a separate pair, ending in opcode -32 with value 1.
			val walk3 = new BaseInfo();
			walk3.id = 6;
			walk3.opcode = -14;
			walk3.target = 1;
			walk3.value = 5;
			ScriptScheduler.push(walk3);

			val walk4 = new BaseInfo();
			walk4.id = 6;
			walk4.opcode = -14;
			walk4.target = 0;
			walk4.value = 0;
			ScriptScheduler.push(walk4);

			val talk5 = new BaseInfo();
			talk5.id = 7;
			talk5.next = 8;
			talk5.opcode = -8;
			talk5.value = 74;
			ScriptScheduler.push(talk5);

			val battle = new BaseInfo();
			battle.id = 8;
			battle.opcode = -32;
			battle.value = 1;
			ScriptScheduler.push(battle);

			val cutscene3 = new BaseInfo();
			// Id 100 holds opcode -4 with no next, then opcode -8 with value 75 and next 101; in
			// the first part of this block the opcode -4 record itself carried the next.
			cutscene3.id = 100;
			cutscene3.opcode = -4;
			ScriptScheduler.push(cutscene3);

			val talk6 = new BaseInfo();
			talk6.id = 100;
			talk6.next = 101;
			talk6.opcode = -8;
			talk6.value = 75;
			ScriptScheduler.push(talk6);

			val pose24 = new BaseInfo();
			// The chain runs 100 → 101 → 102 → 107: step 101 gives target 0 opcode -15 with value
			// 11, step 102 is opcode -34 on target 1 with value 5, and 107 sends opcode -14 to
			// target 1 with value 6 and names no next.
			pose24.id = 101;
			pose24.next = 102;
			pose24.opcode = -15;
			pose24.target = 0;
			pose24.value = 11;
			ScriptScheduler.push(pose24);

			val effect3 = new BaseInfo();
			effect3.id = 102;
			effect3.next = 107;
			effect3.opcode = -34;
			effect3.target = 1;
			effect3.value = 5;
			ScriptScheduler.push(effect3);

			val walk5 = new BaseInfo();
			walk5.id = 107;
			walk5.opcode = -14;
			walk5.target = 1;
			walk5.value = 6;
			ScriptScheduler.push(walk5);

			// Ids 103 → 104 → 105 → 106 form the closing chain: target 1 gets opcode -16 with
			// value 2, then opcode -8 values 76 and 87 around an opcode -19 with value 0.
			val face20 = new BaseInfo();
			face20.id = 103;
			face20.opcode = -16;
			face20.target = 1;
			face20.value = 2;
			ScriptScheduler.push(face20);

			val talk7 = new BaseInfo();
			talk7.id = 103;
			talk7.next = 104;
			talk7.opcode = -8;
			talk7.value = 76;
			ScriptScheduler.push(talk7);

			val fade3 = new BaseInfo();
			fade3.id = 104;
			fade3.next = 105;
			fade3.opcode = -19;
			fade3.value = 0;
			ScriptScheduler.push(fade3);

			val talk8 = new BaseInfo();
			talk8.id = 105;
			talk8.next = 106;
			talk8.opcode = -8;
			talk8.value = 87;
			ScriptScheduler.push(talk8);

			val complete2 = new BaseInfo();
			complete2.id = 106;
			complete2.opcode = 9;
			ScriptScheduler.push(complete2);

			val changeScene2 = new BaseInfo();
			changeScene2.id = 106;
			changeScene2.opcode = -3;
			changeScene2.target = 0;
			changeScene2.value = 11;
			ScriptScheduler.push(changeScene2);

			val endCutscene2 = new BaseInfo();
			endCutscene2.id = 106;
			endCutscene2.opcode = -5;
			ScriptScheduler.push(endCutscene2);

		}
	}
}
