public final class SequenceBuilder {

    // Each step is queued on the scheduler; the blocks only run when the item states match.

    private static void addOpeningSteps() {
        if (ItemTable.items[29].state == 1 && ItemTable.items[28].state == 4) {
            BaseInfo dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -16;
            dlg.spacing = 3;
            dlg.lengthValue = 3;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -15;
            dlg.spacing = 3;
            dlg.lengthValue = 2;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -17;
            dlg.spacing = 3;
            dlg.lengthValue = 1;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -16;
            dlg.spacing = 0;
            dlg.lengthValue = 1;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -15;
            dlg.spacing = 0;
            dlg.lengthValue = 2;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 0;
            dlg.anchorMode = -17;
            dlg.spacing = 0;
            dlg.lengthValue = 0;
            ScriptScheduler.push(dlg);

            BaseInfo s1 = new BaseInfo();
            s1.originX = 0;
            s1.originY = 1;
            s1.anchorMode = -4;
            ScriptScheduler.push(s1);

            BaseInfo s2 = new BaseInfo();
            s2.originX = 1;
            s2.originY = 2;
            s2.anchorMode = -8;
            s2.lengthValue = 130;
            ScriptScheduler.push(s2);

            dlg = new BaseInfo();
            dlg.originX = 2;
            dlg.anchorMode = -14;
            dlg.spacing = 3;
            dlg.lengthValue = 2;
            ScriptScheduler.push(dlg);

            s1 = new BaseInfo();
            s1.originX = 3;
            s1.originY = 4;
            s1.anchorMode = -15;
            s1.spacing = 3;
            s1.lengthValue = 0;
            ScriptScheduler.push(s1);

            s2 = new BaseInfo();
            s2.originX = 4;
            s2.originY = 5;
            s2.anchorMode = -10;
            s2.lengthValue = 13;
            ScriptScheduler.push(s2);

            dlg = new BaseInfo();
            dlg.originX = 5;
            dlg.anchorMode = 29;
            ScriptScheduler.push(dlg);

            dlg = new BaseInfo();
            dlg.originX = 5;
            dlg.anchorMode = -5;
            ScriptScheduler.push(dlg);
        }
        if (ItemTable.items[30].state == 1 && ItemTable.items[40].state == 4) {
            BaseInfo d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -16;
            d3.spacing = 3;
            d3.lengthValue = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 3;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -17;
            d3.spacing = 3;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -16;
            d3.spacing = 0;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 0;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -17;
            d3.spacing = 0;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 125;
            d3.lengthValue = 11;
            ScriptScheduler.push(d3);

            BaseInfo di = new BaseInfo();
            di.originX = 0;
            di.anchorMode = -13;
            di.spacing = 125;
            ScriptScheduler.push(di);

            BaseInfo sc = new BaseInfo();
            sc.originX = 0;
            sc.originY = 1;
            sc.anchorMode = -4;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.originX = 1;
            sc.originY = 2;
            sc.anchorMode = -8;
            sc.lengthValue = 131;
            ScriptScheduler.push(sc);

            d3 = new BaseInfo();
            d3.originX = 2;
            d3.anchorMode = -16;
            d3.spacing = 3;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            sc = new BaseInfo();
            sc.originX = 2;
            sc.originY = 3;
            sc.anchorMode = -16;
            sc.spacing = 0;
            sc.lengthValue = 0;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.originX = 3;
            sc.originY = 4;
            sc.anchorMode = -10;
            sc.lengthValue = 16;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.originX = 4;
            sc.originY = 5;
            sc.anchorMode = -15;
            sc.spacing = 124;
            sc.lengthValue = 15;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.originX = 5;
            sc.originY = 6;
            sc.anchorMode = -36;
            sc.lengthValue = 10;
            ScriptScheduler.push(sc);

            sc = new BaseInfo();
            sc.originX = 6;
            sc.anchorMode = -34;
            sc.spacing = 0;
            sc.lengthValue = 5;
            ScriptScheduler.push(sc);

            di = new BaseInfo();
            di.originX = 6;
            di.originY = 7;
            di.anchorMode = -34;
            di.spacing = 3;
            di.lengthValue = 5;
            ScriptScheduler.push(di);

            sc = new BaseInfo();
            sc.originX = 7;
            sc.originY = 8;
            sc.anchorMode = -8;
            sc.lengthValue = 132;
            ScriptScheduler.push(sc);

            d3 = new BaseInfo();
            d3.originX = 8;
            d3.anchorMode = -32;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 8;
            d3.anchorMode = -5;
            ScriptScheduler.push(d3);

            di = new BaseInfo();
            di.originX = 100;
            di.originY = 101;
            di.anchorMode = -4;
            ScriptScheduler.push(di);

            di = new BaseInfo();
            di.originX = 101;
            di.originY = 102;
            di.anchorMode = -8;
            di.lengthValue = 133;
            ScriptScheduler.push(di);

            d3 = new BaseInfo();
            d3.originX = 102;
            d3.originY = 103;
            d3.anchorMode = -19;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 103;
            d3.anchorMode = -15;
            d3.spacing = 125;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 103;
            d3.anchorMode = -16;
            d3.spacing = 125;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 103;
            d3.originY = 104;
            d3.anchorMode = -15;
            d3.spacing = 124;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 104;
            d3.originY = 105;
            d3.anchorMode = -19;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 105;
            d3.originY = 106;
            d3.anchorMode = -8;
            d3.lengthValue = 134;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 106;
            d3.originY = 107;
            d3.anchorMode = -34;
            d3.spacing = 0;
            d3.lengthValue = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 107;
            d3.originY = 108;
            d3.anchorMode = -8;
            d3.lengthValue = 135;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 108;
            d3.originY = 109;
            d3.anchorMode = -34;
            d3.spacing = 125;
            d3.lengthValue = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 109;
            d3.originY = 110;
            d3.anchorMode = -8;
            d3.lengthValue = 136;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 110;
            d3.originY = 111;
            d3.anchorMode = -19;
            d3.lengthValue = 10291213;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 111;
            d3.originY = 112;
            d3.anchorMode = -8;
            d3.lengthValue = 139;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 112;
            d3.anchorMode = -16;
            d3.spacing = 3;
            d3.lengthValue = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 112;
            d3.anchorMode = -16;
            d3.spacing = 0;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 112;
            d3.originY = 113;
            d3.anchorMode = -15;
            d3.spacing = 125;
            d3.lengthValue = 11;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 113;
            d3.originY = 114;
            d3.anchorMode = -19;
            d3.lengthValue = 10291213;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 114;
            d3.originY = 115;
            d3.anchorMode = -8;
            d3.lengthValue = 137;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 115;
            d3.originY = 116;
            d3.anchorMode = -34;
            d3.spacing = 3;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 116;
            d3.originY = 117;
            d3.anchorMode = -8;
            d3.lengthValue = 138;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 117;
            d3.originY = 118;
            d3.anchorMode = -19;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 118;
            d3.anchorMode = 30;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 118;
            d3.anchorMode = -3;
            d3.spacing = 0;
            d3.lengthValue = 12;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 118;
            d3.anchorMode = -5;
            ScriptScheduler.push(d3);

        }
    }

    private static void addMidgameSteps() {
        queueStep(220, 300, 30, 35);
        queueStep(210, 301, 40, 36);
        BaseInfo d3 = new BaseInfo();
        d3.originX = 0;
        d3.anchorMode = -15;
        d3.spacing = 150;
        d3.lengthValue = 0;
        ScriptScheduler.push(d3);

        d3 = new BaseInfo();
        d3.originX = 0;
        d3.anchorMode = -15;
        d3.spacing = 151;
        d3.lengthValue = 1;
        ScriptScheduler.push(d3);

        BaseInfo di = new BaseInfo();
        di.originX = 151;
        di.originY = 152;
        di.anchorMode = -4;
        ScriptScheduler.push(di);

        d3 = new BaseInfo();
        d3.originX = 152;
        d3.anchorMode = -14;
        d3.spacing = 0;
        d3.lengthValue = 5;
        ScriptScheduler.push(d3);

        di = new BaseInfo();
        di.originX = 153;
        di.originY = 154;
        di.anchorMode = -16;
        di.spacing = 0;
        di.lengthValue = 0;
        ScriptScheduler.push(di);

        di = new BaseInfo();
        di.originX = 154;
        di.originY = 155;
        di.anchorMode = -8;
        di.lengthValue = 149;
        ScriptScheduler.push(di);

        d3 = new BaseInfo();
        d3.originX = 155;
        d3.anchorMode = -5;
        ScriptScheduler.push(d3);

        if (ItemTable.items[34].state == 1) {
            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 401;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 402;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 403;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -38;
            d3.spacing = 401;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -38;
            d3.spacing = 402;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -38;
            d3.spacing = 403;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -16;
            d3.spacing = 3;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 3;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -16;
            d3.spacing = 0;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -15;
            d3.spacing = 0;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -17;
            d3.spacing = 0;
            d3.lengthValue = 0;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -17;
            d3.spacing = 114;
            d3.lengthValue = 1;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -17;
            d3.spacing = 115;
            d3.lengthValue = 2;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -37;
            d3.spacing = 114;
            d3.lengthValue = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -37;
            d3.spacing = 115;
            d3.lengthValue = 5;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -38;
            d3.spacing = 114;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 0;
            d3.anchorMode = -38;
            d3.spacing = 115;
            ScriptScheduler.push(d3);

            BaseInfo sc = new BaseInfo();
            sc.originX = 0;
            sc.originY = 1;
            sc.anchorMode = -4;
            ScriptScheduler.push(sc);

            d3 = new BaseInfo();
            d3.originX = 1;
            d3.anchorMode = -14;
            d3.spacing = 114;
            d3.lengthValue = 3;
            ScriptScheduler.push(d3);

            d3 = new BaseInfo();
            d3.originX = 1;
            d3.anchorMode = -14;
            d3.spacing = 115;
            d3.lengthValue = 4;
            ScriptScheduler.push(d3);

            BaseInfo d2 = new BaseInfo();
            d2.originX = 2;
            d2.originY = 3;
            d2.anchorMode = -8;
            d2.lengthValue = 148;
            ScriptScheduler.push(d2);

            BaseInfo d1 = new BaseInfo();
            d1.originX = 3;
            d1.anchorMode = -32;
            d1.lengthValue = 1;
            ScriptScheduler.push(d1);

            BaseInfo d0 = new BaseInfo();
            d0.originX = 3;
            d0.anchorMode = -5;
            ScriptScheduler.push(d0);

            BaseInfo di2 = new BaseInfo();
            di2.originX = 100;
            di2.anchorMode = -39;
            di2.spacing = 401;
            ScriptScheduler.push(di2);

            BaseInfo di3 = new BaseInfo();
            di3.originX = 100;
            di3.anchorMode = -39;
            di3.spacing = 402;
            ScriptScheduler.push(di3);

            BaseInfo di4 = new BaseInfo();
            di4.originX = 100;
            di4.anchorMode = -39;
            di4.spacing = 403;
            ScriptScheduler.push(di4);

            BaseInfo di5 = new BaseInfo();
            di5.originX = 100;
            di5.anchorMode = -15;
            di5.spacing = 114;
            di5.lengthValue = 0;
            ScriptScheduler.push(di5);

            BaseInfo di6 = new BaseInfo();
            di6.originX = 100;
            di6.anchorMode = -15;
            di6.spacing = 115;
            di6.lengthValue = 0;
            ScriptScheduler.push(di6);

            BaseInfo di7 = new BaseInfo();
            di7.originX = 100;
            di7.anchorMode = -15;
            di7.spacing = 3;
            di7.lengthValue = 0;
            ScriptScheduler.push(di7);

            BaseInfo di8 = new BaseInfo();
            di8.originX = 100;
            di8.originY = 101;
            di8.anchorMode = -4;
            ScriptScheduler.push(di8);

            BaseInfo dc = new BaseInfo();
            dc.originX = 101;
            dc.anchorMode = 34;
            ScriptScheduler.push(dc);

            BaseInfo d = new BaseInfo();
            d.originX = 101;
            d.anchorMode = -5;
            ScriptScheduler.push(d);

        }
    }

    private static void addEndgameSteps() {
        queueStep(220, 300, 30, 37);
        queueStep(210, 301, 40, 38);
        queueStep(211, 302, 50, 39);
    }

    private static void addBonusSteps() {
        queueStep(210, 300, 30, 40);
        queueStep(211, 301, 40, 41);
        queueStep(220, 302, 50, 42);
    }

    private static void addFinalSteps() {
        queueStep(220, 300, 30, 43);
        queueStep(210, 301, 40, 44);
    }
}
