import lombok.val;

// Builds scripted event sequences: queues conditional steps, depending on item states, into the
// script scheduler.
public final class SequenceBuilder {



	private static void sendConditionalSequences() {
		if (ItemTable.items[8].state == 1) {
			val init = new BaseInfo();
			init.originX = 0;
			init.kind = -37;
			init.index = 1;
			init.magnitude = 9;
			ScriptScheduler.push(init);

			val enable = new BaseInfo();
			enable.originX = 0;
			enable.kind = -37;
			enable.index = 0;
			enable.magnitude = 9;
			ScriptScheduler.push(enable);

			val fix = new BaseInfo();
			fix.originX = 0;
			fix.kind = -16;
			fix.index = 200;
			fix.magnitude = 2;
			ScriptScheduler.push(fix);

			val restoreRemoved = new BaseInfo();
			restoreRemoved.originX = 0;
			restoreRemoved.kind = -15;
			restoreRemoved.index = 200;
			restoreRemoved.magnitude = 2;
			ScriptScheduler.push(restoreRemoved);

			val fix2 = new BaseInfo();
			fix2.originX = 0;
			fix2.kind = -16;
			fix2.index = 205;
			fix2.magnitude = 2;
			ScriptScheduler.push(fix2);

			val restoreRemoved2 = new BaseInfo();
			restoreRemoved2.originX = 0;
			restoreRemoved2.kind = -15;
			restoreRemoved2.index = 205;
			restoreRemoved2.magnitude = 2;
			ScriptScheduler.push(restoreRemoved2);

			val removeNew = new BaseInfo();
			removeNew.originX = 0;
			removeNew.kind = -16;
			removeNew.index = 201;
			removeNew.magnitude = 1;
			ScriptScheduler.push(removeNew);

			val restoreRemoved3 = new BaseInfo();
			restoreRemoved3.originX = 0;
			restoreRemoved3.kind = -15;
			restoreRemoved3.index = 201;
			restoreRemoved3.magnitude = 2;
			ScriptScheduler.push(restoreRemoved3);

			val removeNew2 = new BaseInfo();
			removeNew2.originX = 0;
			removeNew2.kind = -16;
			removeNew2.index = 204;
			removeNew2.magnitude = 3;
			ScriptScheduler.push(removeNew2);

			val restoreRemoved4 = new BaseInfo();
			restoreRemoved4.originX = 0;
			restoreRemoved4.kind = -15;
			restoreRemoved4.index = 204;
			restoreRemoved4.magnitude = 2;
			ScriptScheduler.push(restoreRemoved4);

			val removeNew3 = new BaseInfo();
			removeNew3.originX = 0;
			removeNew3.kind = -16;
			removeNew3.index = 202;
			removeNew3.magnitude = 0;
			ScriptScheduler.push(removeNew3);

			val restoreRemoved5 = new BaseInfo();
			restoreRemoved5.originX = 0;
			restoreRemoved5.kind = -15;
			restoreRemoved5.index = 202;
			restoreRemoved5.magnitude = 2;
			ScriptScheduler.push(restoreRemoved5);

			val removeNew4 = new BaseInfo();
			removeNew4.originX = 0;
			removeNew4.kind = -16;
			removeNew4.index = 203;
			removeNew4.magnitude = 0;
			ScriptScheduler.push(removeNew4);

			val restoreRemoved6 = new BaseInfo();
			restoreRemoved6.originX = 0;
			restoreRemoved6.kind = -15;
			restoreRemoved6.index = 203;
			restoreRemoved6.magnitude = 2;
			ScriptScheduler.push(restoreRemoved6);

			val removeNew5 = new BaseInfo();
			removeNew5.originX = 0;
			removeNew5.kind = -16;
			removeNew5.index = 118;
			removeNew5.magnitude = 0;
			ScriptScheduler.push(removeNew5);

			val restoreRemoved7 = new BaseInfo();
			restoreRemoved7.originX = 0;
			restoreRemoved7.kind = -15;
			restoreRemoved7.index = 118;
			restoreRemoved7.magnitude = 2;
			ScriptScheduler.push(restoreRemoved7);

			val removeNew6 = new BaseInfo();
			removeNew6.originX = 0;
			removeNew6.kind = -16;
			removeNew6.index = 117;
			removeNew6.magnitude = 2;
			ScriptScheduler.push(removeNew6);

			val restoreRemoved8 = new BaseInfo();
			restoreRemoved8.originX = 0;
			restoreRemoved8.kind = -15;
			restoreRemoved8.index = 117;
			restoreRemoved8.magnitude = 2;
			ScriptScheduler.push(restoreRemoved8);

			val removeNew7 = new BaseInfo();
			removeNew7.originX = 0;
			removeNew7.kind = -16;
			removeNew7.index = 119;
			removeNew7.magnitude = 2;
			ScriptScheduler.push(removeNew7);

			val restoreRemoved9 = new BaseInfo();
			restoreRemoved9.originX = 0;
			restoreRemoved9.kind = -15;
			restoreRemoved9.index = 119;
			restoreRemoved9.magnitude = 2;
			ScriptScheduler.push(restoreRemoved9);

			val removeNew8 = new BaseInfo();
			removeNew8.originX = 0;
			removeNew8.kind = -16;
			removeNew8.index = 1;
			removeNew8.magnitude = 2;
			ScriptScheduler.push(removeNew8);

			val restoreRemoved10 = new BaseInfo();
			restoreRemoved10.originX = 0;
			restoreRemoved10.kind = -15;
			restoreRemoved10.index = 1;
			restoreRemoved10.magnitude = 2;
			ScriptScheduler.push(restoreRemoved10);

			val removeNew9 = new BaseInfo();
			removeNew9.originX = 0;
			removeNew9.kind = -16;
			removeNew9.index = 0;
			removeNew9.magnitude = 2;
			ScriptScheduler.push(removeNew9);

			val restoreRemoved11 = new BaseInfo();
			restoreRemoved11.originX = 0;
			restoreRemoved11.kind = -15;
			restoreRemoved11.index = 0;
			restoreRemoved11.magnitude = 2;
			ScriptScheduler.push(restoreRemoved11);

			val restoreRemoved12 = new BaseInfo();
			restoreRemoved12.originX = 0;
			restoreRemoved12.kind = -17;
			restoreRemoved12.index = 0;
			restoreRemoved12.magnitude = 0;
			ScriptScheduler.push(restoreRemoved12);

			val setEnabled = new BaseInfo();
			setEnabled.originX = 0;
			setEnabled.kind = -13;
			setEnabled.index = 117;
			ScriptScheduler.push(setEnabled);

			val id = new BaseInfo();
			id.originX = 0;
			id.originY = 1;
			id.kind = -4;
			ScriptScheduler.push(id);

			val load = new BaseInfo();
			load.originX = 1;
			load.originY = 2;
			load.kind = -34;
			load.index = 117;
			load.magnitude = 5;
			ScriptScheduler.push(load);

			val speedLow = new BaseInfo();
			speedLow.originX = 2;
			speedLow.originY = 3;
			speedLow.kind = -8;
			speedLow.magnitude = 71;
			ScriptScheduler.push(speedLow);

			val speedLow1 = new BaseInfo();
			speedLow1.originX = 3;
			speedLow1.originY = 4;
			speedLow1.kind = -8;
			speedLow1.magnitude = 72;
			ScriptScheduler.push(speedLow1);

			val speedLow2 = new BaseInfo();
			speedLow2.originX = 4;
			speedLow2.originY = 5;
			speedLow2.kind = -8;
			speedLow2.magnitude = 81;
			ScriptScheduler.push(speedLow2);

			val setEnabled1 = new BaseInfo();
			setEnabled1.originX = 5;
			setEnabled1.kind = -13;
			setEnabled1.index = 0;
			ScriptScheduler.push(setEnabled1);

			val save = new BaseInfo();
			save.originX = 5;
			save.kind = -14;
			save.index = 1;
			save.magnitude = 3;
			ScriptScheduler.push(save);

			val init1 = new BaseInfo();
			init1.originX = 5;
			init1.kind = -14;
			init1.index = 0;
			init1.magnitude = 2;
			ScriptScheduler.push(init1);

			val delay = new BaseInfo();
			delay.originX = 203;
			delay.kind = -15;
			delay.index = 1;
			delay.magnitude = 0;
			ScriptScheduler.push(delay);

			val link = new BaseInfo();
			link.originX = 204;
			link.originY = 206;
			link.kind = -15;
			link.index = 0;
			link.magnitude = 0;
			ScriptScheduler.push(link);

			val speedLow3 = new BaseInfo();
			speedLow3.originX = 206;
			speedLow3.kind = 8;
			ScriptScheduler.push(speedLow3);

			val fade = new BaseInfo();
			fade.originX = 206;
			fade.kind = -3;
			fade.index = 0;
			fade.magnitude = 5;
			ScriptScheduler.push(fade);

			val id1 = new BaseInfo();
			id1.originX = 206;
			id1.kind = -5;
			ScriptScheduler.push(id1);

		}
		if (ItemTable.items[9].state == 1 && ItemTable.items[13].state == 4) {
			val init = new BaseInfo();
			init.originX = 0;
			init.kind = -37;
			init.index = 1;
			init.magnitude = 9;
			ScriptScheduler.push(init);

			val enable = new BaseInfo();
			enable.originX = 0;
			enable.kind = -37;
			enable.index = 0;
			enable.magnitude = 9;
			ScriptScheduler.push(enable);

			val fix = new BaseInfo();
			fix.originX = 0;
			fix.kind = -16;
			fix.index = 200;
			fix.magnitude = 2;
			ScriptScheduler.push(fix);

			val restoreRemoved = new BaseInfo();
			restoreRemoved.originX = 0;
			restoreRemoved.kind = -15;
			restoreRemoved.index = 200;
			restoreRemoved.magnitude = 2;
			ScriptScheduler.push(restoreRemoved);

			val fix2 = new BaseInfo();
			fix2.originX = 0;
			fix2.kind = -16;
			fix2.index = 205;
			fix2.magnitude = 2;
			ScriptScheduler.push(fix2);

			val restoreRemoved2 = new BaseInfo();
			restoreRemoved2.originX = 0;
			restoreRemoved2.kind = -15;
			restoreRemoved2.index = 205;
			restoreRemoved2.magnitude = 2;
			ScriptScheduler.push(restoreRemoved2);

			val removeNew = new BaseInfo();
			removeNew.originX = 0;
			removeNew.kind = -16;
			removeNew.index = 201;
			removeNew.magnitude = 1;
			ScriptScheduler.push(removeNew);

			val restoreRemoved3 = new BaseInfo();
			restoreRemoved3.originX = 0;
			restoreRemoved3.kind = -15;
			restoreRemoved3.index = 201;
			restoreRemoved3.magnitude = 2;
			ScriptScheduler.push(restoreRemoved3);

			val removeNew2 = new BaseInfo();
			removeNew2.originX = 0;
			removeNew2.kind = -16;
			removeNew2.index = 204;
			removeNew2.magnitude = 3;
			ScriptScheduler.push(removeNew2);

			val restoreRemoved4 = new BaseInfo();
			restoreRemoved4.originX = 0;
			restoreRemoved4.kind = -15;
			restoreRemoved4.index = 204;
			restoreRemoved4.magnitude = 2;
			ScriptScheduler.push(restoreRemoved4);

			val removeNew3 = new BaseInfo();
			removeNew3.originX = 0;
			removeNew3.kind = -16;
			removeNew3.index = 202;
			removeNew3.magnitude = 0;
			ScriptScheduler.push(removeNew3);

			val restoreRemoved5 = new BaseInfo();
			restoreRemoved5.originX = 0;
			restoreRemoved5.kind = -15;
			restoreRemoved5.index = 202;
			restoreRemoved5.magnitude = 2;
			ScriptScheduler.push(restoreRemoved5);

			val removeNew4 = new BaseInfo();
			removeNew4.originX = 0;
			removeNew4.kind = -16;
			removeNew4.index = 203;
			removeNew4.magnitude = 0;
			ScriptScheduler.push(removeNew4);

			val restoreRemoved6 = new BaseInfo();
			restoreRemoved6.originX = 0;
			restoreRemoved6.kind = -15;
			restoreRemoved6.index = 203;
			restoreRemoved6.magnitude = 2;
			ScriptScheduler.push(restoreRemoved6);

			val removeNew5 = new BaseInfo();
			removeNew5.originX = 0;
			removeNew5.kind = -16;
			removeNew5.index = 117;
			removeNew5.magnitude = 2;
			ScriptScheduler.push(removeNew5);

			val restoreRemoved7 = new BaseInfo();
			restoreRemoved7.originX = 0;
			restoreRemoved7.kind = -15;
			restoreRemoved7.index = 117;
			restoreRemoved7.magnitude = 2;
			ScriptScheduler.push(restoreRemoved7);

			val removeNew6 = new BaseInfo();
			removeNew6.originX = 0;
			removeNew6.kind = -16;
			removeNew6.index = 119;
			removeNew6.magnitude = 0;
			ScriptScheduler.push(removeNew6);

			val restoreRemoved8 = new BaseInfo();
			restoreRemoved8.originX = 0;
			restoreRemoved8.kind = -15;
			restoreRemoved8.index = 119;
			restoreRemoved8.magnitude = 2;
			ScriptScheduler.push(restoreRemoved8);

			val removeNew7 = new BaseInfo();
			removeNew7.originX = 0;
			removeNew7.kind = -17;
			removeNew7.index = 119;
			removeNew7.magnitude = 1;
			ScriptScheduler.push(removeNew7);

			val removeNew8 = new BaseInfo();
			removeNew8.originX = 0;
			removeNew8.kind = -17;
			removeNew8.index = 1;
			removeNew8.magnitude = 3;
			ScriptScheduler.push(removeNew8);

			val removeNew9 = new BaseInfo();
			removeNew9.originX = 0;
			removeNew9.kind = -17;
			removeNew9.index = 0;
			removeNew9.magnitude = 2;
			ScriptScheduler.push(removeNew9);

			val fade = new BaseInfo();
			fade.originX = 0;
			fade.kind = -37;
			fade.index = 0;
			fade.magnitude = 9;
			ScriptScheduler.push(fade);

			val delay = new BaseInfo();
			delay.originX = 0;
			delay.kind = -15;
			delay.index = 0;
			delay.magnitude = 0;
			ScriptScheduler.push(delay);

			val setEnabled = new BaseInfo();
			setEnabled.originX = 0;
			setEnabled.kind = -13;
			setEnabled.index = 117;
			ScriptScheduler.push(setEnabled);

			val id = new BaseInfo();
			id.originX = 0;
			id.originY = 1;
			id.kind = -4;
			ScriptScheduler.push(id);

			val load = new BaseInfo();
			load.originX = 1;
			load.originY = 2;
			load.kind = -34;
			load.index = 117;
			load.magnitude = 4;
			ScriptScheduler.push(load);

			val speedLow = new BaseInfo();
			speedLow.originX = 2;
			speedLow.originY = 3;
			speedLow.kind = -8;
			speedLow.magnitude = 73;
			ScriptScheduler.push(speedLow);

			val speedLow1 = new BaseInfo();
			speedLow1.originX = 3;
			speedLow1.originY = 4;
			speedLow1.kind = -19;
			speedLow1.magnitude = 10291213;
			ScriptScheduler.push(speedLow1);

			val setDirectionConstant = new BaseInfo();
			setDirectionConstant.originX = 4;
			setDirectionConstant.originY = 5;
			setDirectionConstant.kind = -15;
			setDirectionConstant.index = 117;
			setDirectionConstant.magnitude = 11;
			ScriptScheduler.push(setDirectionConstant);

			val speedLow2 = new BaseInfo();
			speedLow2.originX = 5;
			speedLow2.originY = 6;
			speedLow2.kind = -19;
			speedLow2.magnitude = 0;
			ScriptScheduler.push(speedLow2);

			val save = new BaseInfo();
			save.originX = 6;
			save.kind = -14;
			save.index = 1;
			save.magnitude = 5;
			ScriptScheduler.push(save);

			val init1 = new BaseInfo();
			init1.originX = 6;
			init1.kind = -14;
			init1.index = 0;
			init1.magnitude = 0;
			ScriptScheduler.push(init1);

			val speedLow3 = new BaseInfo();
			speedLow3.originX = 7;
			speedLow3.originY = 8;
			speedLow3.kind = -8;
			speedLow3.magnitude = 74;
			ScriptScheduler.push(speedLow3);

			val fade2 = new BaseInfo();
			fade2.originX = 8;
			fade2.kind = -32;
			fade2.magnitude = 1;
			ScriptScheduler.push(fade2);

			val id1 = new BaseInfo();
			id1.originX = 100;
			id1.kind = -4;
			ScriptScheduler.push(id1);

			val speedLow4 = new BaseInfo();
			speedLow4.originX = 100;
			speedLow4.originY = 101;
			speedLow4.kind = -8;
			speedLow4.magnitude = 75;
			ScriptScheduler.push(speedLow4);

			val setEnabled1 = new BaseInfo();
			setEnabled1.originX = 101;
			setEnabled1.originY = 102;
			setEnabled1.kind = -15;
			setEnabled1.index = 0;
			setEnabled1.magnitude = 11;
			ScriptScheduler.push(setEnabled1);

			val setDirectionConstant1 = new BaseInfo();
			setDirectionConstant1.originX = 102;
			setDirectionConstant1.originY = 107;
			setDirectionConstant1.kind = -34;
			setDirectionConstant1.index = 1;
			setDirectionConstant1.magnitude = 5;
			ScriptScheduler.push(setDirectionConstant1);

			val save1 = new BaseInfo();
			save1.originX = 107;
			save1.kind = -14;
			save1.index = 1;
			save1.magnitude = 6;
			ScriptScheduler.push(save1);

			val removeNew10 = new BaseInfo();
			removeNew10.originX = 103;
			removeNew10.kind = -16;
			removeNew10.index = 1;
			removeNew10.magnitude = 2;
			ScriptScheduler.push(removeNew10);

			val speedLow5 = new BaseInfo();
			speedLow5.originX = 103;
			speedLow5.originY = 104;
			speedLow5.kind = -8;
			speedLow5.magnitude = 76;
			ScriptScheduler.push(speedLow5);

			val speedLow6 = new BaseInfo();
			speedLow6.originX = 104;
			speedLow6.originY = 105;
			speedLow6.kind = -19;
			speedLow6.magnitude = 0;
			ScriptScheduler.push(speedLow6);

			val speedLow7 = new BaseInfo();
			speedLow7.originX = 105;
			speedLow7.originY = 106;
			speedLow7.kind = -8;
			speedLow7.magnitude = 87;
			ScriptScheduler.push(speedLow7);

			val fade1 = new BaseInfo();
			fade1.originX = 106;
			fade1.kind = 9;
			ScriptScheduler.push(fade1);

			val delay1 = new BaseInfo();
			delay1.originX = 106;
			delay1.kind = -3;
			delay1.index = 0;
			delay1.magnitude = 11;
			ScriptScheduler.push(delay1);

			val id2 = new BaseInfo();
			id2.originX = 106;
			id2.kind = -5;
			ScriptScheduler.push(id2);

		}
	}
}
