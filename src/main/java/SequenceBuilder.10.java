public final class SequenceBuilder {

    /**
     * Queues a scripted sequence when item 2 is in state 1.
     */
    private static void addOpeningEvents() {
        if (ItemTable.items[2].state != 1)
            return;

        BaseInfo anchor0 = new BaseInfo();
        anchor0.originX = 0;
        anchor0.anchorMode = -16;
        anchor0.spacing = 1;
        anchor0.lengthValue = 0;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.originX = 0;
        anchor1.anchorMode = -15;
        anchor1.spacing = 1;
        anchor1.lengthValue = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.originX = 0;
        anchor2.anchorMode = -17;
        anchor2.spacing = 1;
        anchor2.lengthValue = 1;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.originX = 0;
        anchor3.anchorMode = -16;
        anchor3.spacing = 0;
        anchor3.lengthValue = 1;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.originX = 0;
        anchor4.anchorMode = -15;
        anchor4.spacing = 0;
        anchor4.lengthValue = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.originX = 0;
        anchor5.anchorMode = -17;
        anchor5.spacing = 0;
        anchor5.lengthValue = 0;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.originX = 0;
        anchor6.originY = 1;
        anchor6.anchorMode = -4;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.originX = 1;
        anchor7.originY = 500;
        anchor7.anchorMode = -8;
        anchor7.lengthValue = 37;
        ScriptScheduler.push(anchor7);

        BaseInfo anchor8 = new BaseInfo();
        anchor8.originX = 500;
        anchor8.originY = 2;
        anchor8.anchorMode = -34;
        anchor8.spacing = 31;
        anchor8.lengthValue = 1;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.originX = 2;
        anchor9.originY = 3;
        anchor9.anchorMode = -8;
        anchor9.lengthValue = 38;
        ScriptScheduler.push(anchor9);

        BaseInfo anchor10 = new BaseInfo();
        anchor10.originX = 3;
        anchor10.originY = 4;
        anchor10.anchorMode = -10;
        anchor10.lengthValue = 1;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.originX = 4;
        anchor11.originY = 5;
        anchor11.anchorMode = -16;
        anchor11.spacing = 0;
        anchor11.lengthValue = 2;
        ScriptScheduler.push(anchor11);

        BaseInfo anchor12 = new BaseInfo();
        anchor12.originX = 5;
        anchor12.originY = 6;
        anchor12.anchorMode = -8;
        anchor12.lengthValue = 39;
        ScriptScheduler.push(anchor12);

        BaseInfo anchor13 = new BaseInfo();
        anchor13.originX = 6;
        anchor13.anchorMode = -14;
        anchor13.spacing = 1;
        anchor13.lengthValue = 2;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.originX = 7;
        anchor14.originY = 8;
        anchor14.anchorMode = -15;
        anchor14.spacing = 1;
        anchor14.lengthValue = 0;
        ScriptScheduler.push(anchor14);

        BaseInfo anchor15 = new BaseInfo();
        anchor15.originX = 8;
        anchor15.originY = 9;
        anchor15.anchorMode = -10;
        anchor15.lengthValue = 2;
        ScriptScheduler.push(anchor15);

        BaseInfo anchor16 = new BaseInfo();
        anchor16.originX = 9;
        anchor16.anchorMode = 2;
        ScriptScheduler.push(anchor16);

        BaseInfo anchor17 = new BaseInfo();
        anchor17.originX = 9;
        anchor17.anchorMode = -33;
        anchor17.lengthValue = 50;
        ScriptScheduler.push(anchor17);

        BaseInfo anchor18 = new BaseInfo();
        anchor18.originX = 9;
        anchor18.anchorMode = -5;
        ScriptScheduler.push(anchor18);
    }

    /**
     * Queues a scripted sequence when item 19 is in state 1 and item 17 in state 4.
     */
    private static void addEarlyEvents() {
        if (ItemTable.items[19].state != 1 || ItemTable.items[17].state != 4)
            return;

        BaseInfo anchor0 = new BaseInfo();
        anchor0.originX = 0;
        anchor0.anchorMode = -16;
        anchor0.spacing = 0;
        anchor0.lengthValue = 3;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.originX = 0;
        anchor1.anchorMode = -15;
        anchor1.spacing = 0;
        anchor1.lengthValue = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.originX = 0;
        anchor2.anchorMode = -17;
        anchor2.spacing = 0;
        anchor2.lengthValue = 0;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.originX = 0;
        anchor3.originY = 1;
        anchor3.anchorMode = -4;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.originX = 1;
        anchor4.originY = 2;
        anchor4.anchorMode = -8;
        anchor4.lengthValue = 100;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.originX = 2;
        anchor5.originY = 3;
        anchor5.anchorMode = -10;
        anchor5.lengthValue = 8;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.originX = 3;
        anchor6.anchorMode = 19;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.originX = 3;
        anchor7.anchorMode = -5;
        ScriptScheduler.push(anchor7);
    }

    /**
     * Queues a scripted sequence when item 21 is in state 1.
     */
    private static void addLaterEvents() {
        if (ItemTable.items[21].state != 1)
            return;

        BaseInfo anchor0 = new BaseInfo();
        anchor0.originX = 0;
        anchor0.anchorMode = -16;
        anchor0.spacing = 0;
        anchor0.lengthValue = 1;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.originX = 0;
        anchor1.anchorMode = -15;
        anchor1.spacing = 0;
        anchor1.lengthValue = 2;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.originX = 0;
        anchor2.anchorMode = -17;
        anchor2.spacing = 0;
        anchor2.lengthValue = 0;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.originX = 0;
        anchor3.anchorMode = -16;
        anchor3.spacing = 1;
        anchor3.lengthValue = 1;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.originX = 0;
        anchor4.anchorMode = -15;
        anchor4.spacing = 1;
        anchor4.lengthValue = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.originX = 0;
        anchor5.anchorMode = -17;
        anchor5.spacing = 1;
        anchor5.lengthValue = 1;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.originX = 0;
        anchor6.originY = 1;
        anchor6.anchorMode = -4;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.originX = 1;
        anchor7.originY = 2;
        anchor7.anchorMode = -8;
        anchor7.lengthValue = 106;
        ScriptScheduler.push(anchor7);

        BaseInfo anchor8 = new BaseInfo();
        anchor8.originX = 2;
        anchor8.originY = 3;
        anchor8.anchorMode = -34;
        anchor8.spacing = 11;
        anchor8.lengthValue = 5;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.originX = 3;
        anchor9.originY = 4;
        anchor9.anchorMode = -8;
        anchor9.lengthValue = 107;
        ScriptScheduler.push(anchor9);

        BaseInfo anchor10 = new BaseInfo();
        anchor10.originX = 4;
        anchor10.originY = 5;
        anchor10.anchorMode = -8;
        anchor10.lengthValue = 108;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.originX = 5;
        anchor11.originY = 6;
        anchor11.anchorMode = -10;
        anchor11.lengthValue = 11;
        ScriptScheduler.push(anchor11);

        BaseInfo anchor12 = new BaseInfo();
        anchor12.originX = 6;
        anchor12.anchorMode = 21;
        ScriptScheduler.push(anchor12);

        BaseInfo anchor13 = new BaseInfo();
        anchor13.originX = 6;
        anchor13.anchorMode = -3;
        anchor13.spacing = 0;
        anchor13.lengthValue = 18;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.originX = 6;
        anchor14.anchorMode = -5;
        ScriptScheduler.push(anchor14);
    }

    private static void addOpeningEvents2() {
        queueStep(200, 300, 30, 25);
    }

    private static void queueFinale() {
        queueStep(210, 300, 30, 58);
    }

    private static void queueBossIntro() {
        queueStep(210, 300, 30, 59);
    }

    /**
     * Queues a scripted sequence when item 14 is in state 1.
     */
    private static void addMidEvents() {
        if (ItemTable.items[14].state != 1)
            return;

        BaseInfo anchor0 = new BaseInfo();
        anchor0.originX = 0;
        anchor0.anchorMode = -38;
        anchor0.spacing = 111;
        ScriptScheduler.push(anchor0);

        BaseInfo anchor1 = new BaseInfo();
        anchor1.originX = 0;
        anchor1.anchorMode = -16;
        anchor1.spacing = 111;
        anchor1.lengthValue = 3;
        ScriptScheduler.push(anchor1);

        BaseInfo anchor2 = new BaseInfo();
        anchor2.originX = 0;
        anchor2.anchorMode = -15;
        anchor2.spacing = 111;
        anchor2.lengthValue = 2;
        ScriptScheduler.push(anchor2);

        BaseInfo anchor3 = new BaseInfo();
        anchor3.originX = 0;
        anchor3.anchorMode = -16;
        anchor3.spacing = 1;
        anchor3.lengthValue = 3;
        ScriptScheduler.push(anchor3);

        BaseInfo anchor4 = new BaseInfo();
        anchor4.originX = 0;
        anchor4.anchorMode = -15;
        anchor4.spacing = 1;
        anchor4.lengthValue = 2;
        ScriptScheduler.push(anchor4);

        BaseInfo anchor5 = new BaseInfo();
        anchor5.originX = 0;
        anchor5.anchorMode = -15;
        anchor5.spacing = 0;
        anchor5.lengthValue = 14;
        ScriptScheduler.push(anchor5);

        BaseInfo anchor6 = new BaseInfo();
        anchor6.originX = 0;
        anchor6.originY = 1;
        anchor6.anchorMode = -4;
        ScriptScheduler.push(anchor6);

        BaseInfo anchor7 = new BaseInfo();
        anchor7.originX = 1;
        anchor7.anchorMode = -34;
        anchor7.spacing = 1;
        anchor7.lengthValue = 1;
        ScriptScheduler.push(anchor7);

        BaseInfo anchor8 = new BaseInfo();
        anchor8.originX = 1;
        anchor8.originY = 2;
        anchor8.anchorMode = -34;
        anchor8.spacing = 111;
        anchor8.lengthValue = 1;
        ScriptScheduler.push(anchor8);

        BaseInfo anchor9 = new BaseInfo();
        anchor9.originX = 2;
        anchor9.originY = 3;
        anchor9.anchorMode = -8;
        anchor9.lengthValue = 89;
        ScriptScheduler.push(anchor9);

        BaseInfo anchor10 = new BaseInfo();
        anchor10.originX = 3;
        anchor10.originY = 4;
        anchor10.anchorMode = -19;
        anchor10.lengthValue = 0;
        ScriptScheduler.push(anchor10);

        BaseInfo anchor11 = new BaseInfo();
        anchor11.originX = 4;
        anchor11.originY = 5;
        anchor11.anchorMode = -8;
        anchor11.lengthValue = 90;
        ScriptScheduler.push(anchor11);

        BaseInfo anchor12 = new BaseInfo();
        anchor12.originX = 5;
        anchor12.anchorMode = 14;
        ScriptScheduler.push(anchor12);

        BaseInfo anchor13 = new BaseInfo();
        anchor13.originX = 5;
        anchor13.anchorMode = -3;
        anchor13.spacing = 0;
        anchor13.lengthValue = 13;
        ScriptScheduler.push(anchor13);

        BaseInfo anchor14 = new BaseInfo();
        anchor14.originX = 5;
        anchor14.anchorMode = -5;
        ScriptScheduler.push(anchor14);
    }
}
