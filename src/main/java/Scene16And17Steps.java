/**
 * Builds scripted event entries for a scene and pushes them onto ScriptScheduler, choosing which
 * to queue from status fields in ItemTable.quests. Each method first makes its queueChest calls
 * unconditionally, then pushes newly created BaseInfo entries in source order. Entries that share
 * an id form a group, and a next field on one entry names the id of a following group, so ids and
 * next links form chains. A group in which no entry sets next ends its chain. In each gated chain,
 * the last group pairs a positive opcode, equal to the index of the quests entry that had to have
 * status 1, with an opcode -5 entry.
 */
public final class Scene16And17Steps {

    // Queues the opening steps, then the event chain that depends on entry 41
    static void addOpeningEvents2() {
        // These four calls run whatever the status of entry 41, before it is read.
        SequenceBuilder.queueChest(200, 300, 30, 18);
        SequenceBuilder.queueChest(201, 301, 40, 19);
        SequenceBuilder.queueChest(202, 302, 50, 20);
        SequenceBuilder.queueChest(220, 303, 60, 21);

        // Reading quests[41] needs the array to have at least 42 elements and a non-null element
        // 41, or Java throws. Exactly one id 0 entry is pushed here: status 1 picks target 150,
        // and any other value, such as 0 or 4, picks target 151, both with opcode -15 and value 0.
        if (ItemTable.quests[41].status == 1) {
            BaseInfo en35 = new BaseInfo();
            en35.id = 0;
            en35.opcode = -15;
            en35.target = 150;
            en35.value = 0;
            ScriptScheduler.push(en35);
        } else {
            BaseInfo en35 = new BaseInfo();
            en35.id = 0;
            en35.opcode = -15;
            en35.target = 151;
            en35.value = 0;
            ScriptScheduler.push(en35);
        }

        // The same test is repeated, so the chain from id 100 to id 116 is queued only on the path
        // that took target 150 above. With status 4 only the single target 151 entry is pushed. No
        // entry in this method names 100 as next.
        if (ItemTable.quests[41].status == 1) {
            BaseInfo en35 = new BaseInfo();
            en35.id = 100;
            en35.opcode = -15;
            en35.target = 151;
            en35.value = 0;
            ScriptScheduler.push(en35);

            // The -4 entry is the only one in group 100 that sets next, so 101 is that group's
            // single outgoing link.
            BaseInfo cm1 = new BaseInfo();
            cm1.id = 100;
            cm1.next = 101;
            cm1.opcode = -4;
            ScriptScheduler.push(cm1);

            BaseInfo cm1b = new BaseInfo();
            cm1b.id = 101;
            cm1b.next = 102;
            cm1b.opcode = -19;
            cm1b.value = 0;
            ScriptScheduler.push(cm1b);

            // Targets 401 to 404 each get -15 with value 0, then -38 below, and later -39 at group
            // 114, so the same four targets appear in all three sets.
            BaseInfo lm1 = new BaseInfo();
            lm1.id = 102;
            lm1.opcode = -15;
            lm1.target = 401;
            lm1.value = 0;
            ScriptScheduler.push(lm1);

            BaseInfo lm2 = new BaseInfo();
            lm2.id = 102;
            lm2.opcode = -15;
            lm2.target = 402;
            lm2.value = 0;
            ScriptScheduler.push(lm2);

            BaseInfo lm3 = new BaseInfo();
            lm3.id = 102;
            lm3.opcode = -15;
            lm3.target = 403;
            lm3.value = 0;
            ScriptScheduler.push(lm3);

            BaseInfo lm4 = new BaseInfo();
            lm4.id = 102;
            lm4.opcode = -15;
            lm4.target = 404;
            lm4.value = 0;
            ScriptScheduler.push(lm4);

            BaseInfo cm2 = new BaseInfo();
            cm2.id = 102;
            cm2.opcode = -38;
            cm2.target = 401;
            ScriptScheduler.push(cm2);

            BaseInfo cm3 = new BaseInfo();
            cm3.id = 102;
            cm3.opcode = -38;
            cm3.target = 402;
            ScriptScheduler.push(cm3);

            BaseInfo cm4 = new BaseInfo();
            cm4.id = 102;
            cm4.opcode = -38;
            cm4.target = 403;
            ScriptScheduler.push(cm4);

            BaseInfo cm5 = new BaseInfo();
            cm5.id = 102;
            cm5.opcode = -38;
            cm5.target = 404;
            ScriptScheduler.push(cm5);

            // Targets 1, 0 and 3 each get a -16, -15, -17 trio in that order. The -15 value is 2
            // for all three, the -16 values are 3, 3 and 1, and the -17 values are 1, 0 and 2.
            BaseInfo cm6 = new BaseInfo();
            cm6.id = 102;
            cm6.opcode = -16;
            cm6.target = 1;
            cm6.value = 3;
            ScriptScheduler.push(cm6);

            BaseInfo cm7 = new BaseInfo();
            cm7.id = 102;
            cm7.opcode = -15;
            cm7.target = 1;
            cm7.value = 2;
            ScriptScheduler.push(cm7);

            BaseInfo cm8 = new BaseInfo();
            cm8.id = 102;
            cm8.opcode = -17;
            cm8.target = 1;
            cm8.value = 1;
            ScriptScheduler.push(cm8);

            BaseInfo cm9 = new BaseInfo();
            cm9.id = 102;
            cm9.opcode = -16;
            cm9.target = 0;
            cm9.value = 3;
            ScriptScheduler.push(cm9);

            BaseInfo cm10 = new BaseInfo();
            cm10.id = 102;
            cm10.opcode = -15;
            cm10.target = 0;
            cm10.value = 2;
            ScriptScheduler.push(cm10);

            BaseInfo cm11 = new BaseInfo();
            cm11.id = 102;
            cm11.opcode = -17;
            cm11.target = 0;
            cm11.value = 0;
            ScriptScheduler.push(cm11);

            BaseInfo cm12 = new BaseInfo();
            cm12.id = 102;
            cm12.opcode = -16;
            cm12.target = 3;
            cm12.value = 1;
            ScriptScheduler.push(cm12);

            BaseInfo cm13 = new BaseInfo();
            cm13.id = 102;
            cm13.opcode = -15;
            cm13.target = 3;
            cm13.value = 2;
            ScriptScheduler.push(cm13);

            // This is the only entry in group 102 that carries next, so the link to 103 depends on
            // it alone.
            BaseInfo cm14 = new BaseInfo();
            cm14.id = 102;
            cm14.next = 103;
            cm14.opcode = -17;
            cm14.target = 3;
            cm14.value = 2;
            ScriptScheduler.push(cm14);

            // Groups 103 to 107 hold one entry each and link straight through: -19 with value 0,
            // -8 with value 119, -34 on target 3 with value 1, then -8 with value 120.
            BaseInfo cm15 = new BaseInfo();
            cm15.id = 103;
            cm15.next = 104;
            cm15.opcode = -19;
            cm15.value = 0;
            ScriptScheduler.push(cm15);

            BaseInfo cm16 = new BaseInfo();
            cm16.id = 104;
            cm16.next = 105;
            cm16.opcode = -8;
            cm16.value = 119;
            ScriptScheduler.push(cm16);

            BaseInfo cm17 = new BaseInfo();
            cm17.id = 105;
            cm17.next = 106;
            cm17.opcode = -34;
            cm17.target = 3;
            cm17.value = 1;
            ScriptScheduler.push(cm17);

            BaseInfo cm18 = new BaseInfo();
            cm18.id = 106;
            cm18.next = 107;
            cm18.opcode = -8;
            cm18.value = 120;
            ScriptScheduler.push(cm18);

            // This -14 sets no next, so the chain from 100 stops at 107. No entry in this method
            // names 108 or 111 as next.
            BaseInfo cm19 = new BaseInfo();
            cm19.id = 107;
            cm19.opcode = -14;
            cm19.target = 3;
            cm19.value = 3;
            ScriptScheduler.push(cm19);

            // Groups 108 to 110 form a second chain: -15 on target 3 with value 0, -10 with value
            // 14, and a -14 on target 1 with value 4 that again sets no next.
            BaseInfo cm20 = new BaseInfo();
            cm20.id = 108;
            cm20.next = 109;
            cm20.opcode = -15;
            cm20.target = 3;
            cm20.value = 0;
            ScriptScheduler.push(cm20);

            BaseInfo cm21 = new BaseInfo();
            cm21.id = 109;
            cm21.next = 110;
            cm21.opcode = -10;
            cm21.value = 14;
            ScriptScheduler.push(cm21);

            BaseInfo cm22 = new BaseInfo();
            cm22.id = 110;
            cm22.opcode = -14;
            cm22.target = 1;
            cm22.value = 4;
            ScriptScheduler.push(cm22);

            // Groups 111 to 113 form a third chain: -15 on target 1 with value 0, then -10 with
            // value 2, then -19 with value 0 leading into 114.
            BaseInfo cm23 = new BaseInfo();
            cm23.id = 111;
            cm23.next = 112;
            cm23.opcode = -15;
            cm23.target = 1;
            cm23.value = 0;
            ScriptScheduler.push(cm23);

            BaseInfo cm24 = new BaseInfo();
            cm24.id = 112;
            cm24.next = 113;
            cm24.opcode = -10;
            cm24.value = 2;
            ScriptScheduler.push(cm24);

            BaseInfo cm25 = new BaseInfo();
            cm25.id = 113;
            cm25.next = 114;
            cm25.opcode = -19;
            cm25.value = 0;
            ScriptScheduler.push(cm25);

            // Group 114 gives target 150 value 1, the target that got value 0 under id 0 on this
            // same status 1 path. It then pushes a -39 for each target that got -38 at group 102.
            BaseInfo cm26 = new BaseInfo();
            cm26.id = 114;
            cm26.opcode = -15;
            cm26.target = 150;
            cm26.value = 1;
            ScriptScheduler.push(cm26);

            BaseInfo cm27 = new BaseInfo();
            cm27.id = 114;
            cm27.opcode = -39;
            cm27.target = 401;
            ScriptScheduler.push(cm27);

            BaseInfo cm28 = new BaseInfo();
            cm28.id = 114;
            cm28.opcode = -39;
            cm28.target = 402;
            ScriptScheduler.push(cm28);

            BaseInfo cm29 = new BaseInfo();
            cm29.id = 114;
            cm29.opcode = -39;
            cm29.target = 403;
            ScriptScheduler.push(cm29);

            // Only this -39 on target 404 carries next in group 114, so it is the single link to
            // 115.
            BaseInfo cm30 = new BaseInfo();
            cm30.id = 114;
            cm30.next = 115;
            cm30.opcode = -39;
            cm30.target = 404;
            ScriptScheduler.push(cm30);

            BaseInfo cm31 = new BaseInfo();
            cm31.id = 115;
            cm31.next = 116;
            cm31.opcode = -19;
            cm31.value = 0;
            ScriptScheduler.push(cm31);

            // Opcode 41 matches the quests index tested above. Together with the -5 entry it forms
            // the last group, and neither entry sets next.
            BaseInfo cm32 = new BaseInfo();
            cm32.id = 116;
            cm32.opcode = 41;
            ScriptScheduler.push(cm32);

            BaseInfo cm33 = new BaseInfo();
            cm33.id = 116;
            cm33.opcode = -5;
            ScriptScheduler.push(cm33);
        }
    }

    // Queues the follow-up step and the event chains that depend on entries 18, 22 and 24
    static void addFollowUpEvents() {
        // This call runs before either status check, on every call.
        SequenceBuilder.queueChest(210, 300, 30, 23);

        // This block needs only quests[18].status to be 1. The block below tests other entries, so
        // either block, both or neither may push entries in one call.
        if (ItemTable.quests[18].status == 1) {
            // Group 0 gives target 1 and then target 0 the -16, -15, -17 trio. The -16 values are
            // 3 and 1, -15 is 2 for both, and the -17 values are 1 and 0.
            BaseInfo cm1 = new BaseInfo();
            cm1.id = 0;
            cm1.opcode = -16;
            cm1.target = 1;
            cm1.value = 3;
            ScriptScheduler.push(cm1);

            BaseInfo cm2 = new BaseInfo();
            cm2.id = 0;
            cm2.opcode = -15;
            cm2.target = 1;
            cm2.value = 2;
            ScriptScheduler.push(cm2);

            BaseInfo cm3 = new BaseInfo();
            cm3.id = 0;
            cm3.opcode = -17;
            cm3.target = 1;
            cm3.value = 1;
            ScriptScheduler.push(cm3);

            BaseInfo cm4 = new BaseInfo();
            cm4.id = 0;
            cm4.opcode = -16;
            cm4.target = 0;
            cm4.value = 1;
            ScriptScheduler.push(cm4);

            BaseInfo cm5 = new BaseInfo();
            cm5.id = 0;
            cm5.opcode = -15;
            cm5.target = 0;
            cm5.value = 2;
            ScriptScheduler.push(cm5);

            BaseInfo cm6 = new BaseInfo();
            cm6.id = 0;
            cm6.opcode = -17;
            cm6.target = 0;
            cm6.value = 0;
            ScriptScheduler.push(cm6);

            // The -4 entry is group 0's only link. Group 1 is a -8 with value 99 that leads to
            // group 2.
            BaseInfo cm7 = new BaseInfo();
            cm7.id = 0;
            cm7.next = 1;
            cm7.opcode = -4;
            ScriptScheduler.push(cm7);

            BaseInfo cm8 = new BaseInfo();
            cm8.id = 1;
            cm8.next = 2;
            cm8.opcode = -8;
            cm8.value = 99;
            ScriptScheduler.push(cm8);

            // The -14 sets no next, and no entry in this block names 3, so groups 3 to 5 form a
            // separate chain.
            BaseInfo cm9 = new BaseInfo();
            cm9.id = 2;
            cm9.opcode = -14;
            cm9.target = 1;
            cm9.value = 2;
            ScriptScheduler.push(cm9);

            BaseInfo cm10 = new BaseInfo();
            cm10.id = 3;
            cm10.next = 4;
            cm10.opcode = -15;
            cm10.target = 1;
            cm10.value = 0;
            ScriptScheduler.push(cm10);

            BaseInfo cm11 = new BaseInfo();
            cm11.id = 4;
            cm11.next = 5;
            cm11.opcode = -10;
            cm11.value = 2;
            ScriptScheduler.push(cm11);

            // Opcode 18 matches the quests index tested for this block. It shares group 5 with the
            // -5 entry, and neither sets next.
            BaseInfo cm12 = new BaseInfo();
            cm12.id = 5;
            cm12.opcode = 18;
            ScriptScheduler.push(cm12);

            BaseInfo cm13 = new BaseInfo();
            cm13.id = 5;
            cm13.opcode = -5;
            ScriptScheduler.push(cm13);
        }

        // Both tests must hold, for example status 1 on entry 24 with status 4 on entry 22. With
        // status 3 on entry 22 the block is skipped. Because && short-circuits, entry 22 is read
        // only when entry 24 has status 1.
        if (ItemTable.quests[24].status == 1 && ItemTable.quests[22].status == 4) {
            // Targets 1 and 0 get trios with -16 value 2, -15 value 2 and -17 values 4 and 3.
            // Target 3 gets only a -17 with value 5 here.
            BaseInfo cm14 = new BaseInfo();
            cm14.id = 0;
            cm14.opcode = -16;
            cm14.target = 1;
            cm14.value = 2;
            ScriptScheduler.push(cm14);

            BaseInfo cm15 = new BaseInfo();
            cm15.id = 0;
            cm15.opcode = -15;
            cm15.target = 1;
            cm15.value = 2;
            ScriptScheduler.push(cm15);

            BaseInfo cm16 = new BaseInfo();
            cm16.id = 0;
            cm16.opcode = -17;
            cm16.target = 1;
            cm16.value = 4;
            ScriptScheduler.push(cm16);

            BaseInfo cm17 = new BaseInfo();
            cm17.id = 0;
            cm17.opcode = -16;
            cm17.target = 0;
            cm17.value = 2;
            ScriptScheduler.push(cm17);

            BaseInfo cm18 = new BaseInfo();
            cm18.id = 0;
            cm18.opcode = -15;
            cm18.target = 0;
            cm18.value = 2;
            ScriptScheduler.push(cm18);

            BaseInfo cm19 = new BaseInfo();
            cm19.id = 0;
            cm19.opcode = -17;
            cm19.target = 0;
            cm19.value = 3;
            ScriptScheduler.push(cm19);

            BaseInfo cm20 = new BaseInfo();
            cm20.id = 0;
            cm20.opcode = -17;
            cm20.target = 3;
            cm20.value = 5;
            ScriptScheduler.push(cm20);

            // Group 1 holds a single -14 on target 3 with value 6 and no next. No entry in this
            // block names 2 as next.
            BaseInfo cm21 = new BaseInfo();
            cm21.id = 0;
            cm21.next = 1;
            cm21.opcode = -4;
            ScriptScheduler.push(cm21);

            BaseInfo cm22 = new BaseInfo();
            cm22.id = 1;
            cm22.opcode = -14;
            cm22.target = 3;
            cm22.value = 6;
            ScriptScheduler.push(cm22);

            // Group 2 links to group 3, which holds two -14 entries without next (target 0 with
            // value 7, target 1 with value 8). Group 4 therefore starts a chain that no entry here
            // links to.
            BaseInfo cm23 = new BaseInfo();
            cm23.id = 2;
            cm23.next = 3;
            cm23.opcode = -8;
            cm23.value = 114;
            ScriptScheduler.push(cm23);

            BaseInfo cm24 = new BaseInfo();
            cm24.id = 3;
            cm24.opcode = -14;
            cm24.target = 0;
            cm24.value = 7;
            ScriptScheduler.push(cm24);

            BaseInfo cm25 = new BaseInfo();
            cm25.id = 3;
            cm25.opcode = -14;
            cm25.target = 1;
            cm25.value = 8;
            ScriptScheduler.push(cm25);

            // Group 4 pushes -16 for targets 0, 1 and 3 with values 1, 3 and 3. Only the last
            // carries next.
            BaseInfo cm26 = new BaseInfo();
            cm26.id = 4;
            cm26.opcode = -16;
            cm26.target = 0;
            cm26.value = 1;
            ScriptScheduler.push(cm26);

            BaseInfo cm27 = new BaseInfo();
            cm27.id = 4;
            cm27.opcode = -16;
            cm27.target = 1;
            cm27.value = 3;
            ScriptScheduler.push(cm27);

            BaseInfo cm28 = new BaseInfo();
            cm28.id = 4;
            cm28.next = 5;
            cm28.opcode = -16;
            cm28.target = 3;
            cm28.value = 3;
            ScriptScheduler.push(cm28);

            // Groups 5 to 8 alternate -36 with value 10 and -16 on target 3, whose value goes 1
            // then 3.
            BaseInfo cm29 = new BaseInfo();
            cm29.id = 5;
            cm29.next = 6;
            cm29.opcode = -36;
            cm29.value = 10;
            ScriptScheduler.push(cm29);

            BaseInfo cm30 = new BaseInfo();
            cm30.id = 6;
            cm30.next = 7;
            cm30.opcode = -16;
            cm30.target = 3;
            cm30.value = 1;
            ScriptScheduler.push(cm30);

            BaseInfo cm31 = new BaseInfo();
            cm31.id = 7;
            cm31.next = 8;
            cm31.opcode = -36;
            cm31.value = 10;
            ScriptScheduler.push(cm31);

            BaseInfo cm32 = new BaseInfo();
            cm32.id = 8;
            cm32.next = 9;
            cm32.opcode = -16;
            cm32.target = 3;
            cm32.value = 3;
            ScriptScheduler.push(cm32);

            // Groups 9 to 12 run -8 with value 115, -34 on target 0 with value 5, -8 with value
            // 116, then a -14 without next. Group 13 thus starts another separate chain.
            BaseInfo cm33 = new BaseInfo();
            cm33.id = 9;
            cm33.next = 10;
            cm33.opcode = -8;
            cm33.value = 115;
            ScriptScheduler.push(cm33);

            BaseInfo cm34 = new BaseInfo();
            cm34.id = 10;
            cm34.next = 11;
            cm34.opcode = -34;
            cm34.target = 0;
            cm34.value = 5;
            ScriptScheduler.push(cm34);

            BaseInfo cm35 = new BaseInfo();
            cm35.id = 11;
            cm35.next = 12;
            cm35.opcode = -8;
            cm35.value = 116;
            ScriptScheduler.push(cm35);

            BaseInfo cm36 = new BaseInfo();
            cm36.id = 12;
            cm36.opcode = -14;
            cm36.target = 3;
            cm36.value = 9;
            ScriptScheduler.push(cm36);

            // Groups 13 to 15: -15 on target 3 with value 0, -10 with value 13, then a -14 on
            // target 1 with value 10 and no next.
            BaseInfo cm37 = new BaseInfo();
            cm37.id = 13;
            cm37.next = 14;
            cm37.opcode = -15;
            cm37.target = 3;
            cm37.value = 0;
            ScriptScheduler.push(cm37);

            BaseInfo cm38 = new BaseInfo();
            cm38.id = 14;
            cm38.next = 15;
            cm38.opcode = -10;
            cm38.value = 13;
            ScriptScheduler.push(cm38);

            BaseInfo cm39 = new BaseInfo();
            cm39.id = 15;
            cm39.opcode = -14;
            cm39.target = 1;
            cm39.value = 10;
            ScriptScheduler.push(cm39);

            // Groups 16 to 18 repeat the shape of groups 3 to 5 in the first block: -15 on target
            // 1 with value 0, -10 with value 2, then the closing pair.
            BaseInfo cm40 = new BaseInfo();
            cm40.id = 16;
            cm40.next = 17;
            cm40.opcode = -15;
            cm40.target = 1;
            cm40.value = 0;
            ScriptScheduler.push(cm40);

            BaseInfo cm41 = new BaseInfo();
            cm41.id = 17;
            cm41.next = 18;
            cm41.opcode = -10;
            cm41.value = 2;
            ScriptScheduler.push(cm41);

            // Opcode 24 matches the quests entry that had to have status 1.
            BaseInfo cm42 = new BaseInfo();
            cm42.id = 18;
            cm42.opcode = 24;
            ScriptScheduler.push(cm42);

            BaseInfo cm43 = new BaseInfo();
            cm43.id = 18;
            cm43.opcode = -5;
            ScriptScheduler.push(cm43);
        }
    }
}
