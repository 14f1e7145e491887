/**
 * Builds scripted sequences from BaseInfo entries and pushes them onto ScriptScheduler; four
 * methods are guarded by quest statuses in ItemTable, and three hand fixed arguments to
 * SequenceBuilder.queueChest. Each entry carries an id, an opcode and optional target, value and
 * next fields. Entries sharing an id form one group, and next names the id of the group that
 * follows, so the pushes spell out chains such as 0, 1, 500, 2, 3. Entries are pushed in the order
 * written, and a method that fails its status check pushes nothing.
 */
public final class Scene101To119Steps {

    /**
     * Queues a scripted sequence when item 2 is in state 1.
     */
    static void addIntroEvents() {
        // Any status other than 1 leaves the scheduler untouched, so calling this while quest 2 is
        // in another status has no effect.
        if (ItemTable.quests[2].status != 1)
            return;

        // Group 0 holds six setup entries without next, for target 1 and then target 0, each
        // getting opcodes -16, -15 and -17 in turn; only anchor6, the seventh entry, links onward
        // to id 1.
        BaseInfo anchor0 = new BaseInfo();
        anchor0.id = 0;
        anchor0.opcode = -16;
        anchor0.target = 1;
        anchor0.value = 0;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.id = 0;
        anchor1.opcode = -15;
        anchor1.target = 1;
        anchor1.value = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.id = 0;
        anchor2.opcode = -17;
        anchor2.target = 1;
        anchor2.value = 1;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.id = 0;
        anchor3.opcode = -16;
        anchor3.target = 0;
        anchor3.value = 1;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.id = 0;
        anchor4.opcode = -15;
        anchor4.target = 0;
        anchor4.value = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.id = 0;
        anchor5.opcode = -17;
        anchor5.target = 0;
        anchor5.value = 0;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.id = 0;
        anchor6.next = 1;
        anchor6.opcode = -4;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.id = 1;
        // Id 1 jumps to 500 rather than 2, and group 500 continues to 2, so ids need not be
        // consecutive; they only have to match the next fields that name them.
        anchor7.next = 500;
        anchor7.opcode = -8;
        anchor7.value = 37;
        ScriptScheduler.push(anchor7);

        // Group 500 carries a single -34 entry with target 31 and value 1 before handing on to 2.
        BaseInfo anchor8 = new BaseInfo();
        anchor8.id = 500;
        anchor8.next = 2;
        anchor8.opcode = -34;
        anchor8.target = 31;
        anchor8.value = 1;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.id = 2;
        anchor9.next = 3;
        anchor9.opcode = -8;
        anchor9.value = 38;
        ScriptScheduler.push(anchor9);

        BaseInfo anchor10 = new BaseInfo();
        anchor10.id = 3;
        anchor10.next = 4;
        anchor10.opcode = -10;
        anchor10.value = 1;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.id = 4;
        anchor11.next = 5;
        anchor11.opcode = -16;
        anchor11.target = 0;
        anchor11.value = 2;
        ScriptScheduler.push(anchor11);

        BaseInfo anchor12 = new BaseInfo();
        anchor12.id = 5;
        anchor12.next = 6;
        anchor12.opcode = -8;
        anchor12.value = 39;
        ScriptScheduler.push(anchor12);

        // anchor13 sets no next, ending the chain that began at 0; ids 7, 8 and 9 form their own
        // chain 7 to 8 to 9, and no next field in this method names 7.
        BaseInfo anchor13 = new BaseInfo();
        anchor13.id = 6;
        anchor13.opcode = -14;
        anchor13.target = 1;
        anchor13.value = 2;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.id = 7;
        anchor14.next = 8;
        anchor14.opcode = -15;
        anchor14.target = 1;
        anchor14.value = 0;
        ScriptScheduler.push(anchor14);

        BaseInfo anchor15 = new BaseInfo();
        anchor15.id = 8;
        anchor15.next = 9;
        anchor15.opcode = -10;
        anchor15.value = 2;
        ScriptScheduler.push(anchor15);

        // Group 9 sets no next on any of its three entries; its positive opcode 2 equals the quest
        // index tested above, and the -5 entry is pushed last, as in every quest-guarded method
        // here.
        BaseInfo anchor16 = new BaseInfo();
        anchor16.id = 9;
        anchor16.opcode = 2;
        ScriptScheduler.push(anchor16);

        BaseInfo anchor17 = new BaseInfo();
        anchor17.id = 9;
        anchor17.opcode = -33;
        anchor17.value = 50;
        ScriptScheduler.push(anchor17);

        BaseInfo anchor18 = new BaseInfo();
        anchor18.id = 9;
        anchor18.opcode = -5;
        ScriptScheduler.push(anchor18);
    }

    /**
     * Queues a scripted sequence when item 19 is in state 1 and item 17 in state 4.
     */
    static void addPartyEvents() {
        // Both statuses must match; either one off its value skips the whole sequence.
        if (ItemTable.quests[19].status != 1 || ItemTable.quests[17].status != 4)
            return;

        // Group 0 repeats the setup pattern for target 0 only, with values 3, 2 and 0, before
        // anchor3 links to group 1.
        BaseInfo anchor0 = new BaseInfo();
        anchor0.id = 0;
        anchor0.opcode = -16;
        anchor0.target = 0;
        anchor0.value = 3;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.id = 0;
        anchor1.opcode = -15;
        anchor1.target = 0;
        anchor1.value = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.id = 0;
        anchor2.opcode = -17;
        anchor2.target = 0;
        anchor2.value = 0;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.id = 0;
        anchor3.next = 1;
        anchor3.opcode = -4;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.id = 1;
        anchor4.next = 2;
        anchor4.opcode = -8;
        anchor4.value = 100;
        ScriptScheduler.push(anchor4);

        // The -10 entry with value 8 is the last link before group 3, which has no next.
        BaseInfo anchor5 = new BaseInfo();
        anchor5.id = 2;
        anchor5.next = 3;
        anchor5.opcode = -10;
        anchor5.value = 8;
        ScriptScheduler.push(anchor5);

        // Group 3 pairs opcode 19, equal to the first quest index tested, with the closing -5
        // entry; neither sets next.
        BaseInfo anchor6 = new BaseInfo();
        anchor6.id = 3;
        anchor6.opcode = 19;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.id = 3;
        anchor7.opcode = -5;
        ScriptScheduler.push(anchor7);
    }

    /**
     * Queues a scripted sequence when item 21 is in state 1.
     */
    static void addBattleEvents() {
        if (ItemTable.quests[21].status != 1)
            return;

        // Setup covers targets 0 and then 1, each with -16, -15 and -17 entries; compared with
        // addIntroEvents the targets come in the other order and target 1's -16 value is 1 instead
        // of 0.
        BaseInfo anchor0 = new BaseInfo();
        anchor0.id = 0;
        anchor0.opcode = -16;
        anchor0.target = 0;
        anchor0.value = 1;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.id = 0;
        anchor1.opcode = -15;
        anchor1.target = 0;
        anchor1.value = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.id = 0;
        anchor2.opcode = -17;
        anchor2.target = 0;
        anchor2.value = 0;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.id = 0;
        anchor3.opcode = -16;
        anchor3.target = 1;
        anchor3.value = 1;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.id = 0;
        anchor4.opcode = -15;
        anchor4.target = 1;
        anchor4.value = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.id = 0;
        anchor5.opcode = -17;
        anchor5.target = 1;
        anchor5.value = 1;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.id = 0;
        anchor6.next = 1;
        anchor6.opcode = -4;
        ScriptScheduler.push(anchor6);

        // Ids 1 through 5 form one straight chain, with the -34 entry for target 11 between two -8
        // entries and a second -8 right after it.
        BaseInfo anchor7 = new BaseInfo();
        anchor7.id = 1;
        anchor7.next = 2;
        anchor7.opcode = -8;
        anchor7.value = 106;
        ScriptScheduler.push(anchor7);

        BaseInfo anchor8 = new BaseInfo();
        anchor8.id = 2;
        anchor8.next = 3;
        anchor8.opcode = -34;
        anchor8.target = 11;
        anchor8.value = 5;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.id = 3;
        anchor9.next = 4;
        anchor9.opcode = -8;
        anchor9.value = 107;
        ScriptScheduler.push(anchor9);

        BaseInfo anchor10 = new BaseInfo();
        anchor10.id = 4;
        anchor10.next = 5;
        anchor10.opcode = -8;
        anchor10.value = 108;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.id = 5;
        anchor11.next = 6;
        anchor11.opcode = -10;
        anchor11.value = 11;
        ScriptScheduler.push(anchor11);

        // Group 6 ends the chain: opcode 21 matches the quest index checked, and an extra -3 entry
        // with target 0 and value 18 comes before the final -5.
        BaseInfo anchor12 = new BaseInfo();
        anchor12.id = 6;
        anchor12.opcode = 21;
        ScriptScheduler.push(anchor12);

        BaseInfo anchor13 = new BaseInfo();
        anchor13.id = 6;
        anchor13.opcode = -3;
        anchor13.target = 0;
        anchor13.value = 18;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.id = 6;
        anchor14.opcode = -5;
        ScriptScheduler.push(anchor14);
    }

    /**
     * Unlike the quest-guarded methods, this one and the next two run with no status check and
     * pass fixed numbers straight to SequenceBuilder.queueChest; addRecruitEvents and
     * addTrialEvents share the first argument 210 where this one uses 200, and differ from each
     * other only in the last argument, 58 versus 59.
     */
    static void addChapterEvents() {
        SequenceBuilder.queueChest(200, 300, 30, 25);
    }

    static void addRecruitEvents() {
        SequenceBuilder.queueChest(210, 300, 30, 58);
    }

    static void addTrialEvents() {
        SequenceBuilder.queueChest(210, 300, 30, 59);
    }

    /**
     * Queues a scripted sequence when item 14 is in state 1.
     */
    static void addEndingEvents() {
        if (ItemTable.quests[14].status != 1)
            return;

        // The sequence opens with a -38 entry for target 111, then -16 and -15 entries for targets
        // 111 and 1 and a lone -15 for target 0 with value 14; none of these six sets next, and
        // anchor6 links group 0 to 1.
        BaseInfo anchor0 = new BaseInfo();
        anchor0.id = 0;
        anchor0.opcode = -38;
        anchor0.target = 111;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.id = 0;
        anchor1.opcode = -16;
        anchor1.target = 111;
        anchor1.value = 3;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.id = 0;
        anchor2.opcode = -15;
        anchor2.target = 111;
        anchor2.value = 2;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.id = 0;
        anchor3.opcode = -16;
        anchor3.target = 1;
        anchor3.value = 3;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.id = 0;
        anchor4.opcode = -15;
        anchor4.target = 1;
        anchor4.value = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.id = 0;
        anchor5.opcode = -15;
        anchor5.target = 0;
        anchor5.value = 14;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.id = 0;
        anchor6.next = 1;
        anchor6.opcode = -4;
        ScriptScheduler.push(anchor6);

        // Group 1 holds two -34 entries, for targets 1 and 111; only the second sets next, to 2.
        BaseInfo anchor7 = new BaseInfo();
        anchor7.id = 1;
        anchor7.opcode = -34;
        anchor7.target = 1;
        anchor7.value = 1;
        ScriptScheduler.push(anchor7);

        BaseInfo anchor8 = new BaseInfo();
        anchor8.id = 1;
        anchor8.next = 2;
        anchor8.opcode = -34;
        anchor8.target = 111;
        anchor8.value = 1;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.id = 2;
        anchor9.next = 3;
        anchor9.opcode = -8;
        anchor9.value = 89;
        ScriptScheduler.push(anchor9);

        // The -19 entry in the 2-to-5 chain has its value set to 0 explicitly, like every other
        // value field here.
        BaseInfo anchor10 = new BaseInfo();
        anchor10.id = 3;
        anchor10.next = 4;
        anchor10.opcode = -19;
        anchor10.value = 0;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.id = 4;
        anchor11.next = 5;
        anchor11.opcode = -8;
        anchor11.value = 90;
        ScriptScheduler.push(anchor11);

        // Group 5 closes the sequence with opcode 14, matching the quest index checked at the top,
        // then a -3 entry with value 13 and the -5 entry last.
        BaseInfo anchor12 = new BaseInfo();
        anchor12.id = 5;
        anchor12.opcode = 14;
        ScriptScheduler.push(anchor12);

        BaseInfo anchor13 = new BaseInfo();
        anchor13.id = 5;
        anchor13.opcode = -3;
        anchor13.target = 0;
        anchor13.value = 13;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.id = 5;
        anchor14.opcode = -5;
        ScriptScheduler.push(anchor14);
    }
}
