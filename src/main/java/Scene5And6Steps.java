/**
 * Queues two scripted sequences into ScriptScheduler as BaseInfo steps, where several records can
 * share one id, next (when set) names the id that follows, and opcode, target and value carry the
 * arguments. queueOpening always calls SequenceBuilder.queueChest twice and pushes steps 80 to 84,
 * with some values picked from quests[13].status. It adds a longer block only when
 * quests[40].status is 1 and quests[29].status is 4. queueFinale pushes nothing unless
 * quests[6].status is 1, and then queues ids 0 to 26, so what either method queues depends on
 * quest status at the moment of the call.
 */
public final class Scene5And6Steps {

    /**
     * Pushes happen in source order, so the id-0 records for targets 150 and 151 reach
     * ScriptScheduler after both queueChest calls and before step 80, and the optional block is
     * always pushed last.
     */
    static void queueOpening() {
        BaseInfo info;

        // Both queueChest calls run on every call, before any push and whatever the quest status.
        SequenceBuilder.queueChest(200, 300, 30, 3);
        SequenceBuilder.queueChest(201, 301, 40, 4);

        // Exactly one of targets 150 and 151 gets value 1 on every call: status 1 gives 150 → 0
        // and 151 → 1, while any other status, for example 4, gives 150 → 1 and 151 → 0.
        if (ItemTable.quests[13].status == 1) {
            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 150;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 151;
            info.value = 1;
            ScriptScheduler.push(info);
        } else {
            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 150;
            info.value = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 151;
            info.value = 0;
            ScriptScheduler.push(info);
        }

        (info = new BaseInfo()).id = 80;
        // Steps 80 to 84 are pushed on every call: 80 names next 81, 82 names 83 and 83 names 84,
        // while 81 and 84 set no next.
        info.next = 81;
        info.opcode = -4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 81;
        info.opcode = -14;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 82;
        info.next = 83;
        info.opcode = -16;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        // Only step 83's value depends on quests[13].status, 82 for status 1 and 166 otherwise;
        // its id 83 and next 84 are the same in both branches.
        if (ItemTable.quests[13].status == 1) {
            (info = new BaseInfo()).id = 83;
            info.next = 84;
            info.opcode = -8;
            info.value = 82;
            ScriptScheduler.push(info);
        } else {
            (info = new BaseInfo()).id = 83;
            info.next = 84;
            info.opcode = -8;
            info.value = 166;
            ScriptScheduler.push(info);
        }

        (info = new BaseInfo()).id = 84;
        // Opcode -5 with no next closes this chain; the same opcode ends the optional block at ids
        // 3 and 102 and queueFinale at id 26.
        info.opcode = -5;
        ScriptScheduler.push(info);

        // Both checks must hold: quests[40].status 1 with quests[29].status 4 queues every step
        // down to the end of the method, while quest 29 at status 1, or quest 40 at any status but
        // 1, skips them all.
        if (ItemTable.quests[40].status == 1 && ItemTable.quests[29].status == 4) {
            (info = new BaseInfo()).id = 0;
            // Targets 401 to 405 each get an opcode -15 record with value 0, all under id 0; the
            // -38 records for the same five targets follow, and the id-100 group later names them
            // again with opcode -39.
            info.opcode = -15;
            info.target = 401;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 402;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 403;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 404;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 405;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -38;
            info.target = 401;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -38;
            info.target = 402;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -38;
            info.target = 403;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -38;
            info.target = 404;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -38;
            info.target = 405;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            // Targets 3, 126 and 0 each receive opcode -16 and then opcode -15 with value 2; only
            // the -16 value varies, 3 for target 3, 1 for target 126 and 3 for target 0.
            info.opcode = -16;
            info.target = 3;
            info.value = 3;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 3;
            info.value = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -16;
            info.target = 126;
            info.value = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 126;
            info.value = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -16;
            info.target = 0;
            info.value = 3;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -15;
            info.target = 0;
            info.value = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            info.opcode = -17;
            info.target = 0;
            info.value = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 0;
            // This id-0 record is the first in the block to name a next, starting the chain 0 → 1
            // → 2 → 3, where step 1 is opcode -34 on target 0 with value 1 and step 2 is opcode -8
            // with value 165.
            info.next = 1;
            info.opcode = -4;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 1;
            info.next = 2;
            info.opcode = -34;
            info.target = 0;
            info.value = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 2;
            info.next = 3;
            info.opcode = -8;
            info.value = 165;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 3;
            // Id 3 gets two records, opcode -32 with value 1 pushed before opcode -5, and neither
            // names a next id.
            info.opcode = -32;
            info.value = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 3;
            info.opcode = -5;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            // No step pushed in this method names 100 as its next; the id-100 group holds opcode
            // -39 for targets 401 to 405, resets targets 126 and 3, and then runs 100 → 101 → 102.
            info.opcode = -39;
            info.target = 401;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            info.opcode = -39;
            info.target = 402;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            info.opcode = -39;
            info.target = 403;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            info.opcode = -39;
            info.target = 404;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            info.opcode = -39;
            info.target = 405;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            // Under id 100 targets 126 and 3 get opcode -15 with value 0, where the id-0 records
            // above gave them value 2.
            info.opcode = -15;
            info.target = 126;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            info.opcode = -15;
            info.target = 3;
            info.value = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 100;
            // This opcode -4 record is the only id-100 record to name a next, 101; the seven
            // id-100 records pushed before it set none.
            info.next = 101;
            info.opcode = -4;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 101;
            info.next = 102;
            info.opcode = -10;
            info.value = 19;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 102;
            // Id 102 holds opcode 40, one of the non-negative opcodes here alongside 6 in
            // queueFinale, and then opcode -5; neither names a next.
            info.opcode = 40;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).id = 102;
            info.opcode = -5;
            ScriptScheduler.push(info);
        }
    }

    /**
     * Unlike queueOpening, nothing runs before the quest check, so a status other than 1 leaves
     * the scheduler without any record from this method.
     */
    static void queueFinale() {
        BaseInfo info;

        if (ItemTable.quests[6].status != 1) {
            return;
        }

        (info = new BaseInfo()).id = 0;
        // Opcode -37 with value 5 goes to targets 1, 0, 115 and 114, all under id 0 and in that
        // order.
        info.opcode = -37;
        info.target = 1;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -37;
        info.target = 0;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -37;
        info.target = 115;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -37;
        info.target = 114;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        // Targets 115 and 114 get opcode -38 and then opcode -17, with value 7 for 115 and 8 for
        // 114; step 20 later sends these same values with opcode -14.
        info.opcode = -38;
        info.target = 115;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -38;
        info.target = 114;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -17;
        info.target = 115;
        info.value = 7;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -17;
        info.target = 114;
        info.value = 8;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        // Targets 2, 1 and 0 each get opcode -16 then opcode -15 with value 2, and targets 1 and 0
        // also get opcode -17 with values 1 and 0, which step 20 repeats with opcode -14.
        info.opcode = -16;
        info.target = 2;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -15;
        info.target = 2;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -16;
        info.target = 1;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -15;
        info.target = 1;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -17;
        info.target = 1;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -16;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -15;
        info.target = 0;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        info.opcode = -17;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 0;
        // Step 0 names next 1, but both id-1 records, opcode -14 on targets 1 and 0 with values 3
        // and 2, set no next.
        info.next = 1;
        info.opcode = -4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 1;
        info.opcode = -14;
        info.target = 1;
        info.value = 3;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 1;
        info.opcode = -14;
        info.target = 0;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 2;
        // From id 2 to id 18 the chain mostly alternates opcode -34 with opcode -8, the -8 values
        // running 58 to 65: for example 2 is -34 on target 0 value 1, 3 is -8 value 58, 4 is -34
        // on target 2 value 5, 5 is -8 value 59.
        info.next = 3;
        info.opcode = -34;
        info.target = 0;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 3;
        info.next = 4;
        info.opcode = -8;
        info.value = 58;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 4;
        info.next = 5;
        info.opcode = -34;
        info.target = 2;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 5;
        info.next = 6;
        info.opcode = -8;
        info.value = 59;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 6;
        // Id 6 has two records; only the second, opcode -17 on target 2 with value 4, names next
        // 7.
        info.opcode = -15;
        info.target = 2;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 6;
        info.next = 7;
        info.opcode = -17;
        info.target = 2;
        info.value = 4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 7;
        info.opcode = -16;
        info.target = 2;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 7;
        info.opcode = -15;
        info.target = 2;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 7;
        // Id 7 holds three records on target 2, and only this third one, opcode -35 with value 1,
        // names next 8.
        info.next = 8;
        info.opcode = -35;
        info.target = 2;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 8;
        info.next = 9;
        info.opcode = -8;
        info.value = 60;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 9;
        info.next = 10;
        info.opcode = -34;
        info.target = 2;
        info.value = 3;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 10;
        info.next = 11;
        info.opcode = -8;
        info.value = 61;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 11;
        info.next = 12;
        info.opcode = -34;
        info.target = 2;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 12;
        info.next = 13;
        info.opcode = -8;
        info.value = 62;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 13;
        info.next = 14;
        info.opcode = -34;
        info.target = 0;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 14;
        info.next = 15;
        info.opcode = -8;
        info.value = 63;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 15;
        info.next = 16;
        info.opcode = -34;
        info.target = 0;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 16;
        info.next = 17;
        info.opcode = -8;
        info.value = 64;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 17;
        info.next = 18;
        info.opcode = -8;
        info.value = 65;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 18;
        // Id 18 ends the 2-to-18 chain: its two opcode -14 records, on targets 115 and 114 with
        // values 5 and 6, name no next.
        info.opcode = -14;
        info.target = 115;
        info.value = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 18;
        info.opcode = -14;
        info.target = 114;
        info.value = 6;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 19;
        info.opcode = -16;
        info.target = 115;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 19;
        info.next = 20;
        info.opcode = -16;
        info.target = 114;
        info.value = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 20;
        // Id 20 sends opcode -14 to targets 1, 0, 115 and 114 with values 1, 0, 7 and 8, the same
        // values the id-0 opcode -17 records gave these targets.
        info.opcode = -14;
        info.target = 1;
        info.value = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 20;
        info.opcode = -14;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 20;
        info.opcode = -14;
        info.target = 115;
        info.value = 7;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 20;
        info.opcode = -14;
        info.target = 114;
        info.value = 8;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 21;
        // Ids 21, 22 and 23 are single opcode -15 records with value 0 and no next, on targets 1,
        // 114 and 0; id 24 then starts the chain 24 → 25 → 26.
        info.opcode = -15;
        info.target = 1;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 22;
        info.opcode = -15;
        info.target = 114;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 23;
        info.opcode = -15;
        info.target = 0;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 24;
        info.next = 25;
        info.opcode = -15;
        info.target = 115;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 25;
        // Step 25 is opcode -19 with value 0, the same pair Scene7Steps uses at ids 5 and 104.
        info.next = 26;
        info.opcode = -19;
        info.value = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 26;
        // Id 26 closes the sequence with three records in order: opcode 6, opcode -3 on target 0
        // with value 35, and opcode -5; none names a next.
        info.opcode = 6;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 26;
        info.opcode = -3;
        info.target = 0;
        info.value = 35;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).id = 26;
        info.opcode = -5;
        ScriptScheduler.push(info);
    }
}
