public final class SequenceBuilder {

    // Queues either the full set of steps or a single step, depending on the flag at index amount.
    private static void queueStep(int typeBase, int itemA, int itemB, int amount) {
        if (ItemTable.flags[amount] == 0) {
            BaseInfo info;

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = (short) typeBase;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = (short) itemA;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = (short) itemB;
            info.anchorMode = -43;
            info.spacing = (short) typeBase;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = (short) (itemB + 1);
            info.anchorMode = -15;
            info.spacing = (short) typeBase;
            info.lengthValue = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = (short) (itemB + 1);
            info.anchorMode = -15;
            info.spacing = (short) itemA;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = (short) (itemB + 1);
            info.anchorMode = -20;
            info.lengthValue = typeBase;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = (short) (itemB + 1);
            info.anchorMode = -18;
            info.lengthValue = amount;
            ScriptScheduler.push(info);

            return;
        }

        BaseInfo info;
        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -15;
        info.spacing = (short) typeBase;
        info.lengthValue = 2;
        ScriptScheduler.push(info);
    }

    private static void queueOpening() {
        BaseInfo info;

        queueStep(200, 300, 30, 3);
        queueStep(201, 301, 40, 4);

        if (ItemTable.items[13].state == 1) {
            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 150;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 151;
            info.lengthValue = 1;
            ScriptScheduler.push(info);
        } else {
            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 150;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 151;
            info.lengthValue = 0;
            ScriptScheduler.push(info);
        }

        (info = new BaseInfo()).originX = 80;
        info.originY = 81;
        info.anchorMode = -4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 81;
        info.anchorMode = -14;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 82;
        info.originY = 83;
        info.anchorMode = -16;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        if (ItemTable.items[13].state == 1) {
            (info = new BaseInfo()).originX = 83;
            info.originY = 84;
            info.anchorMode = -8;
            info.lengthValue = 82;
            ScriptScheduler.push(info);
        } else {
            (info = new BaseInfo()).originX = 83;
            info.originY = 84;
            info.anchorMode = -8;
            info.lengthValue = 166;
            ScriptScheduler.push(info);
        }

        (info = new BaseInfo()).originX = 84;
        info.anchorMode = -5;
        ScriptScheduler.push(info);

        if (ItemTable.items[40].state == 1 && ItemTable.items[29].state == 4) {
            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 401;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 402;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 403;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 404;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 405;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -38;
            info.spacing = 401;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -38;
            info.spacing = 402;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -38;
            info.spacing = 403;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -38;
            info.spacing = 404;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -38;
            info.spacing = 405;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -16;
            info.spacing = 3;
            info.lengthValue = 3;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 3;
            info.lengthValue = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -16;
            info.spacing = 126;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 126;
            info.lengthValue = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -16;
            info.spacing = 0;
            info.lengthValue = 3;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -15;
            info.spacing = 0;
            info.lengthValue = 2;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.anchorMode = -17;
            info.spacing = 0;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 0;
            info.originY = 1;
            info.anchorMode = -4;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 1;
            info.originY = 2;
            info.anchorMode = -34;
            info.spacing = 0;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 2;
            info.originY = 3;
            info.anchorMode = -8;
            info.lengthValue = 165;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 3;
            info.anchorMode = -32;
            info.lengthValue = 1;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 3;
            info.anchorMode = -5;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -39;
            info.spacing = 401;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -39;
            info.spacing = 402;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -39;
            info.spacing = 403;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -39;
            info.spacing = 404;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -39;
            info.spacing = 405;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -15;
            info.spacing = 126;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.anchorMode = -15;
            info.spacing = 3;
            info.lengthValue = 0;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 100;
            info.originY = 101;
            info.anchorMode = -4;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 101;
            info.originY = 102;
            info.anchorMode = -10;
            info.lengthValue = 19;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 102;
            info.anchorMode = 40;
            ScriptScheduler.push(info);

            (info = new BaseInfo()).originX = 102;
            info.anchorMode = -5;
            ScriptScheduler.push(info);
        }
    }

    private static void queueFinale() {
        BaseInfo info;

        if (ItemTable.items[6].state != 1) {
            return;
        }

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -37;
        info.spacing = 1;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -37;
        info.spacing = 0;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -37;
        info.spacing = 115;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -37;
        info.spacing = 114;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -38;
        info.spacing = 115;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -38;
        info.spacing = 114;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -17;
        info.spacing = 115;
        info.lengthValue = 7;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -17;
        info.spacing = 114;
        info.lengthValue = 8;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -16;
        info.spacing = 2;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -15;
        info.spacing = 2;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -16;
        info.spacing = 1;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -15;
        info.spacing = 1;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -17;
        info.spacing = 1;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -16;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -15;
        info.spacing = 0;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.anchorMode = -17;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 0;
        info.originY = 1;
        info.anchorMode = -4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 1;
        info.anchorMode = -14;
        info.spacing = 1;
        info.lengthValue = 3;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 1;
        info.anchorMode = -14;
        info.spacing = 0;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 2;
        info.originY = 3;
        info.anchorMode = -34;
        info.spacing = 0;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 3;
        info.originY = 4;
        info.anchorMode = -8;
        info.lengthValue = 58;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 4;
        info.originY = 5;
        info.anchorMode = -34;
        info.spacing = 2;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 5;
        info.originY = 6;
        info.anchorMode = -8;
        info.lengthValue = 59;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 6;
        info.anchorMode = -15;
        info.spacing = 2;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 6;
        info.originY = 7;
        info.anchorMode = -17;
        info.spacing = 2;
        info.lengthValue = 4;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 7;
        info.anchorMode = -16;
        info.spacing = 2;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 7;
        info.anchorMode = -15;
        info.spacing = 2;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 7;
        info.originY = 8;
        info.anchorMode = -35;
        info.spacing = 2;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 8;
        info.originY = 9;
        info.anchorMode = -8;
        info.lengthValue = 60;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 9;
        info.originY = 10;
        info.anchorMode = -34;
        info.spacing = 2;
        info.lengthValue = 3;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 10;
        info.originY = 11;
        info.anchorMode = -8;
        info.lengthValue = 61;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 11;
        info.originY = 12;
        info.anchorMode = -34;
        info.spacing = 2;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 12;
        info.originY = 13;
        info.anchorMode = -8;
        info.lengthValue = 62;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 13;
        info.originY = 14;
        info.anchorMode = -34;
        info.spacing = 0;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 14;
        info.originY = 15;
        info.anchorMode = -8;
        info.lengthValue = 63;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 15;
        info.originY = 16;
        info.anchorMode = -34;
        info.spacing = 0;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 16;
        info.originY = 17;
        info.anchorMode = -8;
        info.lengthValue = 64;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 17;
        info.originY = 18;
        info.anchorMode = -8;
        info.lengthValue = 65;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 18;
        info.anchorMode = -14;
        info.spacing = 115;
        info.lengthValue = 5;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 18;
        info.anchorMode = -14;
        info.spacing = 114;
        info.lengthValue = 6;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 19;
        info.anchorMode = -16;
        info.spacing = 115;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 19;
        info.originY = 20;
        info.anchorMode = -16;
        info.spacing = 114;
        info.lengthValue = 2;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 20;
        info.anchorMode = -14;
        info.spacing = 1;
        info.lengthValue = 1;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 20;
        info.anchorMode = -14;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 20;
        info.anchorMode = -14;
        info.spacing = 115;
        info.lengthValue = 7;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 20;
        info.anchorMode = -14;
        info.spacing = 114;
        info.lengthValue = 8;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 21;
        info.anchorMode = -15;
        info.spacing = 1;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 22;
        info.anchorMode = -15;
        info.spacing = 114;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 23;
        info.anchorMode = -15;
        info.spacing = 0;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 24;
        info.originY = 25;
        info.anchorMode = -15;
        info.spacing = 115;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 25;
        info.originY = 26;
        info.anchorMode = -19;
        info.lengthValue = 0;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 26;
        info.anchorMode = 6;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 26;
        info.anchorMode = -3;
        info.spacing = 0;
        info.lengthValue = 35;
        ScriptScheduler.push(info);

        (info = new BaseInfo()).originX = 26;
        info.anchorMode = -5;
        ScriptScheduler.push(info);
    }
}
