/**
 * Queues scripted BaseInfo entries on ScriptScheduler for several scenes, and some methods also
 * make unconditional queueChest calls. addOpeningSteps has two blocks, each gated on one quests
 * entry having status 1 and another having status 4. addMidgameSteps pushes a short chain on every
 * call and a longer block only when quests entry 34 has status 1. The last three methods only call
 * queueChest. Entries that share an id form a group, and a next field links one group to another.
 * The last group of each gated block holds a positive opcode equal to the quests index that needed
 * status 1, beside a -5 entry.
 */
public final class Scene30To34Steps {

    // Each step is queued on the scheduler; the blocks only run when the item states match.

    static void addOpeningSteps() {
        // The block is queued with status 1 on entry 29 and status 4 on entry 28, and skipped with
        // 1 and 3. Entry 28 is read only when entry 29 has status 1. The reads in this method need
        // at least 41 array elements.
        if (ItemTable.quests[29].status == 1 && ItemTable.quests[28].status == 4) {
            // Group 0 opens with the -16, -15, -17 trio for target 3 (values 3, 2, 1) and for
            // target 0 (values 1, 2, 0). Each reuse of dlg starts from new BaseInfo(), so this
            // method never changes the fields of an entry it has already pushed.
            BaseInfo dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -16;
            dlg.target = 3;
            dlg.value = 3;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -15;
            dlg.target = 3;
            dlg.value = 2;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -17;
            dlg.target = 3;
            dlg.value = 1;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -16;
            dlg.target = 0;
            dlg.value = 1;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -15;
            dlg.target = 0;
            dlg.value = 2;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 0;
            dlg.opcode = -17;
            dlg.target = 0;
            dlg.value = 0;
            ScriptScheduler.push(dlg);

            // The -4 entry is group 0's only link. Group 1 is a -8 with value 130 leading to group
            // 2, whose -14 sets no next.
            BaseInfo s1 = new BaseInfo();
            s1.id = 0;
            s1.next = 1;
            s1.opcode = -4;
            ScriptScheduler.push(s1);

            BaseInfo s2 = new BaseInfo();
            s2.id = 1;
            s2.next = 2;
            s2.opcode = -8;
            s2.value = 130;
            ScriptScheduler.push(s2);

            dlg = new BaseInfo();
            dlg.id = 2;
            dlg.opcode = -14;
            dlg.target = 3;
            dlg.value = 2;
            ScriptScheduler.push(dlg);

            // No entry in this block names 3 as next, so groups 3 to 5 form a separate chain: -15
            // on target 3 with value 0, -10 with value 13, then the closing pair.
            s1 = new BaseInfo();
            s1.id = 3;
            s1.next = 4;
            s1.opcode = -15;
            s1.target = 3;
            s1.value = 0;
            ScriptScheduler.push(s1);

            s2 = new BaseInfo();
            s2.id = 4;
            s2.next = 5;
            s2.opcode = -10;
            s2.value = 13;
            ScriptScheduler.push(s2);

            // Opcode 29 matches the quests index whose status had to be 1.
            dlg = new BaseInfo();
            dlg.id = 5;
            dlg.opcode = 29;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.id = 5;
            dlg.opcode = -5;
            ScriptScheduler.push(dlg);
        }
        // This block is tested independently of the one above, so both may be queued in one call.
        if (ItemTable.quests[30].status == 1 && ItemTable.quests[40].status == 4) {
            // Group 0 repeats the first block's trios for targets 3 and 0 with the same values. It
            // then adds -15 with value 11 and -13 for target 125.
            BaseInfo d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -16;
            d3.target = 3;
            d3.value = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 3;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -17;
            d3.target = 3;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -16;
            d3.target = 0;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 0;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -17;
            d3.target = 0;
            d3.value = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 125;
            d3.value = 11;
            ScriptScheduler.push(d3);

            BaseInfo di = new BaseInfo();
            di.id = 0;
            di.opcode = -13;
            di.target = 125;
            ScriptScheduler.push(di);

            // Groups 0 and 1 link through -4 and a -8 with value 131. In group 2, two -16 entries
            // with value 0 (targets 3 and 0) are pushed, and only the second carries next.
            BaseInfo sc = new BaseInfo();
            sc.id = 0;
            sc.next = 1;
            sc.opcode = -4;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.id = 1;
            sc.next = 2;
            sc.opcode = -8;
            sc.value = 131;
            ScriptScheduler.push(sc);

            d3 = new BaseInfo();
            d3.id = 2;
            d3.opcode = -16;
            d3.target = 3;
            d3.value = 0;
            ScriptScheduler.push(d3);

            sc = new BaseInfo();
            sc.id = 2;
            sc.next = 3;
            sc.opcode = -16;
            sc.target = 0;
            sc.value = 0;
            ScriptScheduler.push(sc);

            // Groups 3 to 5 run -10 with value 16, -15 on target 124 with value 15, and -36 with
            // value 10. Group 6 holds two -34 entries with value 5.
            sc = new BaseInfo();
            sc.id = 3;
            sc.next = 4;
            sc.opcode = -10;
            sc.value = 16;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.id = 4;
            sc.next = 5;
            sc.opcode = -15;
            sc.target = 124;
            sc.value = 15;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.id = 5;
            sc.next = 6;
            sc.opcode = -36;
            sc.value = 10;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.id = 6;
            sc.opcode = -34;
            sc.target = 0;
            sc.value = 5;
            ScriptScheduler.push(sc);

            // Only this second -34, on target 3, links group 6 to group 7.
            di = new BaseInfo();
            di.id = 6;
            di.next = 7;
            di.opcode = -34;
            di.target = 3;
            di.value = 5;
            ScriptScheduler.push(di);

            sc = new BaseInfo();
            sc.id = 7;
            sc.next = 8;
            sc.opcode = -8;
            sc.value = 132;
            ScriptScheduler.push(sc);

            // Group 8 pairs -32 with value 1 and -5 and sets no next, so this chain ends here. The
            // same pair closes group 3 in addMidgameSteps.
            d3 = new BaseInfo();
            d3.id = 8;
            d3.opcode = -32;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 8;
            d3.opcode = -5;
            ScriptScheduler.push(d3);

            // No entry in this method names 100 as next. Groups 100 to 102 run -4, -8 with value
            // 133, and -19 with value 0.
            di = new BaseInfo();
            di.id = 100;
            di.next = 101;
            di.opcode = -4;
            ScriptScheduler.push(di);

            di = new BaseInfo();
            di.id = 101;
            di.next = 102;
            di.opcode = -8;
            di.value = 133;
            ScriptScheduler.push(di);

            d3 = new BaseInfo();
            d3.id = 102;
            d3.next = 103;
            d3.opcode = -19;
            d3.value = 0;
            ScriptScheduler.push(d3);

            // Group 103 gives target 125 -15 and -16, both with value 2, and target 124 -15 with
            // value 0, after the value 15 it got at group 4. Only the last of these entries links
            // to 104.
            d3 = new BaseInfo();
            d3.id = 103;
            d3.opcode = -15;
            d3.target = 125;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 103;
            d3.opcode = -16;
            d3.target = 125;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 103;
            d3.next = 104;
            d3.opcode = -15;
            d3.target = 124;
            d3.value = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 104;
            d3.next = 105;
            d3.opcode = -19;
            d3.value = 0;
            ScriptScheduler.push(d3);

            // Groups 104 to 111 each hold one linking entry, alternating -8 (values 134, 135, 136,
            // 139) with -34 and -19 steps. The -34 entries use value 5 for targets 0 and 125.
            d3 = new BaseInfo();
            d3.id = 105;
            d3.next = 106;
            d3.opcode = -8;
            d3.value = 134;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 106;
            d3.next = 107;
            d3.opcode = -34;
            d3.target = 0;
            d3.value = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 107;
            d3.next = 108;
            d3.opcode = -8;
            d3.value = 135;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 108;
            d3.next = 109;
            d3.opcode = -34;
            d3.target = 125;
            d3.value = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 109;
            d3.next = 110;
            d3.opcode = -8;
            d3.value = 136;
            ScriptScheduler.push(d3);

            // The -19 entries at groups 110 and 113 carry 10291213, while the other -19 entries in
            // this file carry 0.
            d3 = new BaseInfo();
            d3.id = 110;
            d3.next = 111;
            d3.opcode = -19;
            d3.value = 10291213;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 111;
            d3.next = 112;
            d3.opcode = -8;
            d3.value = 139;
            ScriptScheduler.push(d3);

            // Group 112 gives targets 3 and 0 the -16 values 3 and 1, and target 125 the -15 value
            // 11. These are the values group 0 gave them. Only the last entry links on.
            d3 = new BaseInfo();
            d3.id = 112;
            d3.opcode = -16;
            d3.target = 3;
            d3.value = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 112;
            d3.opcode = -16;
            d3.target = 0;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 112;
            d3.next = 113;
            d3.opcode = -15;
            d3.target = 125;
            d3.value = 11;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 113;
            d3.next = 114;
            d3.opcode = -19;
            d3.value = 10291213;
            ScriptScheduler.push(d3);

            // Groups 114 to 117: -8 with value 137, -34 on target 3 with value 1, -8 with value
            // 138, then -19 with value 0.
            d3 = new BaseInfo();
            d3.id = 114;
            d3.next = 115;
            d3.opcode = -8;
            d3.value = 137;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 115;
            d3.next = 116;
            d3.opcode = -34;
            d3.target = 3;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 116;
            d3.next = 117;
            d3.opcode = -8;
            d3.value = 138;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 117;
            d3.next = 118;
            d3.opcode = -19;
            d3.value = 0;
            ScriptScheduler.push(d3);

            // Group 118 holds opcode 30, matching the quests index tested, a -3 on target 0 with
            // value 12, and the -5 entry. None of them sets next.
            d3 = new BaseInfo();
            d3.id = 118;
            d3.opcode = 30;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 118;
            d3.opcode = -3;
            d3.target = 0;
            d3.value = 12;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 118;
            d3.opcode = -5;
            ScriptScheduler.push(d3);

        }
    }

    static void addMidgameSteps() {
        // These calls and the entries up to group 155 are pushed on every call, whatever the
        // quests statuses. The later read of quests[34] needs at least 35 elements.
        SequenceBuilder.queueChest(220, 300, 30, 35);
        SequenceBuilder.queueChest(210, 301, 40, 36);
        BaseInfo d3 = new BaseInfo();
        d3.id = 0;
        d3.opcode = -15;
        d3.target = 150;
        d3.value = 0;
        ScriptScheduler.push(d3);

        d3 = new BaseInfo();
        d3.id = 0;
        d3.opcode = -15;
        d3.target = 151;
        d3.value = 1;
        ScriptScheduler.push(d3);

        // No entry here names 151 or 153 as next. Groups 151 and 152 link through -4 into a -14 on
        // target 0 with value 5 that has no next. Groups 153 to 155 (-16 with value 0, -8 with
        // value 149, -5) form a second chain.
        BaseInfo di = new BaseInfo();
        di.id = 151;
        di.next = 152;
        di.opcode = -4;
        ScriptScheduler.push(di);

        d3 = new BaseInfo();
        d3.id = 152;
        d3.opcode = -14;
        d3.target = 0;
        d3.value = 5;
        ScriptScheduler.push(d3);

        di = new BaseInfo();
        di.id = 153;
        di.next = 154;
        di.opcode = -16;
        di.target = 0;
        di.value = 0;
        ScriptScheduler.push(di);

        di = new BaseInfo();
        di.id = 154;
        di.next = 155;
        di.opcode = -8;
        di.value = 149;
        ScriptScheduler.push(di);

        d3 = new BaseInfo();
        d3.id = 155;
        d3.opcode = -5;
        ScriptScheduler.push(d3);

        // Only status 1 on entry 34 queues this block. It also uses id 0, so its group 0 entries
        // join the two unconditional group 0 entries pushed above.
        if (ItemTable.quests[34].status == 1) {
            // Targets 401 to 403 get -15 with value 0 and then -38. Group 100 below pushes a
            // matching -39 for each of them.
            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 401;
            d3.value = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 402;
            d3.value = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 403;
            d3.value = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -38;
            d3.target = 401;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -38;
            d3.target = 402;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -38;
            d3.target = 403;
            ScriptScheduler.push(d3);

            // Target 3 gets only -16 and -15 here, both with value 2, while target 0 gets the full
            // trio with values 2, 2 and 0.
            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -16;
            d3.target = 3;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 3;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -16;
            d3.target = 0;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -15;
            d3.target = 0;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -17;
            d3.target = 0;
            d3.value = 0;
            ScriptScheduler.push(d3);

            // Targets 114 and 115 each get -17 (values 1 and 2), -37 with value 5, and -38, pushed
            // as interleaved pairs.
            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -17;
            d3.target = 114;
            d3.value = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -17;
            d3.target = 115;
            d3.value = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -37;
            d3.target = 114;
            d3.value = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -37;
            d3.target = 115;
            d3.value = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -38;
            d3.target = 114;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 0;
            d3.opcode = -38;
            d3.target = 115;
            ScriptScheduler.push(d3);

            // Group 1 holds -14 entries for targets 114 and 115 (values 3 and 4) and no next, so
            // no entry here names group 2.
            BaseInfo sc = new BaseInfo();
            sc.id = 0;
            sc.next = 1;
            sc.opcode = -4;
            ScriptScheduler.push(sc);

            d3 = new BaseInfo();
            d3.id = 1;
            d3.opcode = -14;
            d3.target = 114;
            d3.value = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.id = 1;
            d3.opcode = -14;
            d3.target = 115;
            d3.value = 4;
            ScriptScheduler.push(d3);

            // Group 2 is a -8 with value 148 leading to group 3, which ends with the same -32
            // value 1 and -5 pair that closes group 8 in addOpeningSteps.
            BaseInfo d2 = new BaseInfo();
            d2.id = 2;
            d2.next = 3;
            d2.opcode = -8;
            d2.value = 148;
            ScriptScheduler.push(d2);

            BaseInfo d1 = new BaseInfo();
            d1.id = 3;
            d1.opcode = -32;
            d1.value = 1;
            ScriptScheduler.push(d1);

            BaseInfo d0 = new BaseInfo();
            d0.id = 3;
            d0.opcode = -5;
            ScriptScheduler.push(d0);

            // No next names group 100 either. It pushes -39 for targets 401 to 403, then -15 with
            // value 0 for targets 114, 115 and 3. Only its -4 entry links to 101.
            BaseInfo di2 = new BaseInfo();
            di2.id = 100;
            di2.opcode = -39;
            di2.target = 401;
            ScriptScheduler.push(di2);

            BaseInfo di3 = new BaseInfo();
            di3.id = 100;
            di3.opcode = -39;
            di3.target = 402;
            ScriptScheduler.push(di3);

            BaseInfo di4 = new BaseInfo();
            di4.id = 100;
            di4.opcode = -39;
            di4.target = 403;
            ScriptScheduler.push(di4);

            BaseInfo di5 = new BaseInfo();
            di5.id = 100;
            di5.opcode = -15;
            di5.target = 114;
            di5.value = 0;
            ScriptScheduler.push(di5);

            BaseInfo di6 = new BaseInfo();
            di6.id = 100;
            di6.opcode = -15;
            di6.target = 115;
            di6.value = 0;
            ScriptScheduler.push(di6);

            BaseInfo di7 = new BaseInfo();
            di7.id = 100;
            di7.opcode = -15;
            di7.target = 3;
            di7.value = 0;
            ScriptScheduler.push(di7);

            BaseInfo di8 = new BaseInfo();
            di8.id = 100;
            di8.next = 101;
            di8.opcode = -4;
            ScriptScheduler.push(di8);

            // Opcode 34 matches the quests index this block tested. With the -5 entry it forms the
            // last group, and neither sets next.
            BaseInfo dc = new BaseInfo();
            dc.id = 101;
            dc.opcode = 34;
            ScriptScheduler.push(dc);

            BaseInfo d = new BaseInfo();
            d.id = 101;
            d.opcode = -5;
            ScriptScheduler.push(d);

        }
    }

    /**
     * Only queueChest calls, with no status test and no direct pushes. The fourth arguments 37 to
     * 39 continue the 35 and 36 from addMidgameSteps.
     */
    static void addEndgameSteps() {
        SequenceBuilder.queueChest(220, 300, 30, 37);
        SequenceBuilder.queueChest(210, 301, 40, 38);
        SequenceBuilder.queueChest(211, 302, 50, 39);
    }

    /**
     * Same shape as addEndgameSteps, with fourth arguments 40 to 42 and the first arguments in a
     * different order.
     */
    static void addBonusSteps() {
        SequenceBuilder.queueChest(210, 300, 30, 40);
        SequenceBuilder.queueChest(211, 301, 40, 41);
        SequenceBuilder.queueChest(220, 302, 50, 42);
    }

    /**
     * Two calls with fourth arguments 43 and 44. As in every queueChest call here, the second and
     * third arguments go 300/30, then 301/40, by position.
     */
    static void addFinalSteps() {
        SequenceBuilder.queueChest(220, 300, 30, 43);
        SequenceBuilder.queueChest(210, 301, 40, 44);
    }
}
