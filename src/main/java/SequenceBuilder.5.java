public final class SequenceBuilder {

    // Queues the opening steps, then the event chain that depends on entry 41
    private static void addOpeningEvents2() {
        queueStep(200, 300, 30, 18);
        queueStep(201, 301, 40, 19);
        queueStep(202, 302, 50, 20);
        queueStep(220, 303, 60, 21);

        if (GameData.items[41].state == 1) {
            BaseInfo en35 = new BaseInfo();
            en35.originX = 0;
            en35.anchorMode = -15;
            en35.spacing = 150;
            en35.lengthValue = 0;
            ScriptScheduler.push(en35);
        } else {
            BaseInfo en35 = new BaseInfo();
            en35.originX = 0;
            en35.anchorMode = -15;
            en35.spacing = 151;
            en35.lengthValue = 0;
            ScriptScheduler.push(en35);
        }

        if (GameData.items[41].state == 1) {
            BaseInfo en35 = new BaseInfo();
            en35.originX = 100;
            en35.anchorMode = -15;
            en35.spacing = 151;
            en35.lengthValue = 0;
            ScriptScheduler.push(en35);

            BaseInfo cm1 = new BaseInfo();
            cm1.originX = 100;
            cm1.originY = 101;
            cm1.anchorMode = -4;
            ScriptScheduler.push(cm1);

            BaseInfo cm1b = new BaseInfo();
            cm1b.originX = 101;
            cm1b.originY = 102;
            cm1b.anchorMode = -19;
            cm1b.lengthValue = 0;
            ScriptScheduler.push(cm1b);

            BaseInfo lm1 = new BaseInfo();
            lm1.originX = 102;
            lm1.anchorMode = -15;
            lm1.spacing = 401;
            lm1.lengthValue = 0;
            ScriptScheduler.push(lm1);

            BaseInfo lm2 = new BaseInfo();
            lm2.originX = 102;
            lm2.anchorMode = -15;
            lm2.spacing = 402;
            lm2.lengthValue = 0;
            ScriptScheduler.push(lm2);

            BaseInfo lm3 = new BaseInfo();
            lm3.originX = 102;
            lm3.anchorMode = -15;
            lm3.spacing = 403;
            lm3.lengthValue = 0;
            ScriptScheduler.push(lm3);

            BaseInfo lm4 = new BaseInfo();
            lm4.originX = 102;
            lm4.anchorMode = -15;
            lm4.spacing = 404;
            lm4.lengthValue = 0;
            ScriptScheduler.push(lm4);

            BaseInfo cm2 = new BaseInfo();
            cm2.originX = 102;
            cm2.anchorMode = -38;
            cm2.spacing = 401;
            ScriptScheduler.push(cm2);

            BaseInfo cm3 = new BaseInfo();
            cm3.originX = 102;
            cm3.anchorMode = -38;
            cm3.spacing = 402;
            ScriptScheduler.push(cm3);

            BaseInfo cm4 = new BaseInfo();
            cm4.originX = 102;
            cm4.anchorMode = -38;
            cm4.spacing = 403;
            ScriptScheduler.push(cm4);

            BaseInfo cm5 = new BaseInfo();
            cm5.originX = 102;
            cm5.anchorMode = -38;
            cm5.spacing = 404;
            ScriptScheduler.push(cm5);

            BaseInfo cm6 = new BaseInfo();
            cm6.originX = 102;
            cm6.anchorMode = -16;
            cm6.spacing = 1;
            cm6.lengthValue = 3;
            ScriptScheduler.push(cm6);

            BaseInfo cm7 = new BaseInfo();
            cm7.originX = 102;
            cm7.anchorMode = -15;
            cm7.spacing = 1;
            cm7.lengthValue = 2;
            ScriptScheduler.push(cm7);

            BaseInfo cm8 = new BaseInfo();
            cm8.originX = 102;
            cm8.anchorMode = -17;
            cm8.spacing = 1;
            cm8.lengthValue = 1;
            ScriptScheduler.push(cm8);

            BaseInfo cm9 = new BaseInfo();
            cm9.originX = 102;
            cm9.anchorMode = -16;
            cm9.spacing = 0;
            cm9.lengthValue = 3;
            ScriptScheduler.push(cm9);

            BaseInfo cm10 = new BaseInfo();
            cm10.originX = 102;
            cm10.anchorMode = -15;
            cm10.spacing = 0;
            cm10.lengthValue = 2;
            ScriptScheduler.push(cm10);

            BaseInfo cm11 = new BaseInfo();
            cm11.originX = 102;
            cm11.anchorMode = -17;
            cm11.spacing = 0;
            cm11.lengthValue = 0;
            ScriptScheduler.push(cm11);

            BaseInfo cm12 = new BaseInfo();
            cm12.originX = 102;
            cm12.anchorMode = -16;
            cm12.spacing = 3;
            cm12.lengthValue = 1;
            ScriptScheduler.push(cm12);

            BaseInfo cm13 = new BaseInfo();
            cm13.originX = 102;
            cm13.anchorMode = -15;
            cm13.spacing = 3;
            cm13.lengthValue = 2;
            ScriptScheduler.push(cm13);

            BaseInfo cm14 = new BaseInfo();
            cm14.originX = 102;
            cm14.originY = 103;
            cm14.anchorMode = -17;
            cm14.spacing = 3;
            cm14.lengthValue = 2;
            ScriptScheduler.push(cm14);

            BaseInfo cm15 = new BaseInfo();
            cm15.originX = 103;
            cm15.originY = 104;
            cm15.anchorMode = -19;
            cm15.lengthValue = 0;
            ScriptScheduler.push(cm15);

            BaseInfo cm16 = new BaseInfo();
            cm16.originX = 104;
            cm16.originY = 105;
            cm16.anchorMode = -8;
            cm16.lengthValue = 119;
            ScriptScheduler.push(cm16);

            BaseInfo cm17 = new BaseInfo();
            cm17.originX = 105;
            cm17.originY = 106;
            cm17.anchorMode = -34;
            cm17.spacing = 3;
            cm17.lengthValue = 1;
            ScriptScheduler.push(cm17);

            BaseInfo cm18 = new BaseInfo();
            cm18.originX = 106;
            cm18.originY = 107;
            cm18.anchorMode = -8;
            cm18.lengthValue = 120;
            ScriptScheduler.push(cm18);

            BaseInfo cm19 = new BaseInfo();
            cm19.originX = 107;
            cm19.anchorMode = -14;
            cm19.spacing = 3;
            cm19.lengthValue = 3;
            ScriptScheduler.push(cm19);

            BaseInfo cm20 = new BaseInfo();
            cm20.originX = 108;
            cm20.originY = 109;
            cm20.anchorMode = -15;
            cm20.spacing = 3;
            cm20.lengthValue = 0;
            ScriptScheduler.push(cm20);

            BaseInfo cm21 = new BaseInfo();
            cm21.originX = 109;
            cm21.originY = 110;
            cm21.anchorMode = -10;
            cm21.lengthValue = 14;
            ScriptScheduler.push(cm21);

            BaseInfo cm22 = new BaseInfo();
            cm22.originX = 110;
            cm22.anchorMode = -14;
            cm22.spacing = 1;
            cm22.lengthValue = 4;
            ScriptScheduler.push(cm22);

            BaseInfo cm23 = new BaseInfo();
            cm23.originX = 111;
            cm23.originY = 112;
            cm23.anchorMode = -15;
            cm23.spacing = 1;
            cm23.lengthValue = 0;
            ScriptScheduler.push(cm23);

            BaseInfo cm24 = new BaseInfo();
            cm24.originX = 112;
            cm24.originY = 113;
            cm24.anchorMode = -10;
            cm24.lengthValue = 2;
            ScriptScheduler.push(cm24);

            BaseInfo cm25 = new BaseInfo();
            cm25.originX = 113;
            cm25.originY = 114;
            cm25.anchorMode = -19;
            cm25.lengthValue = 0;
            ScriptScheduler.push(cm25);

            BaseInfo cm26 = new BaseInfo();
            cm26.originX = 114;
            cm26.anchorMode = -15;
            cm26.spacing = 150;
            cm26.lengthValue = 1;
            ScriptScheduler.push(cm26);

            BaseInfo cm27 = new BaseInfo();
            cm27.originX = 114;
            cm27.anchorMode = -39;
            cm27.spacing = 401;
            ScriptScheduler.push(cm27);

            BaseInfo cm28 = new BaseInfo();
            cm28.originX = 114;
            cm28.anchorMode = -39;
            cm28.spacing = 402;
            ScriptScheduler.push(cm28);

            BaseInfo cm29 = new BaseInfo();
            cm29.originX = 114;
            cm29.anchorMode = -39;
            cm29.spacing = 403;
            ScriptScheduler.push(cm29);

            BaseInfo cm30 = new BaseInfo();
            cm30.originX = 114;
            cm30.originY = 115;
            cm30.anchorMode = -39;
            cm30.spacing = 404;
            ScriptScheduler.push(cm30);

            BaseInfo cm31 = new BaseInfo();
            cm31.originX = 115;
            cm31.originY = 116;
            cm31.anchorMode = -19;
            cm31.lengthValue = 0;
            ScriptScheduler.push(cm31);

            BaseInfo cm32 = new BaseInfo();
            cm32.originX = 116;
            cm32.anchorMode = 41;
            ScriptScheduler.push(cm32);

            BaseInfo cm33 = new BaseInfo();
            cm33.originX = 116;
            cm33.anchorMode = -5;
            ScriptScheduler.push(cm33);
        }
    }

    // Queues the follow-up step and the event chains that depend on entries 18, 22 and 24
    private static void addFollowUpEvents() {
        queueStep(210, 300, 30, 23);

        if (GameData.items[18].state == 1) {
            BaseInfo cm1 = new BaseInfo();
            cm1.originX = 0;
            cm1.anchorMode = -16;
            cm1.spacing = 1;
            cm1.lengthValue = 3;
            ScriptScheduler.push(cm1);

            BaseInfo cm2 = new BaseInfo();
            cm2.originX = 0;
            cm2.anchorMode = -15;
            cm2.spacing = 1;
            cm2.lengthValue = 2;
            ScriptScheduler.push(cm2);

            BaseInfo cm3 = new BaseInfo();
            cm3.originX = 0;
            cm3.anchorMode = -17;
            cm3.spacing = 1;
            cm3.lengthValue = 1;
            ScriptScheduler.push(cm3);

            BaseInfo cm4 = new BaseInfo();
            cm4.originX = 0;
            cm4.anchorMode = -16;
            cm4.spacing = 0;
            cm4.lengthValue = 1;
            ScriptScheduler.push(cm4);

            BaseInfo cm5 = new BaseInfo();
            cm5.originX = 0;
            cm5.anchorMode = -15;
            cm5.spacing = 0;
            cm5.lengthValue = 2;
            ScriptScheduler.push(cm5);

            BaseInfo cm6 = new BaseInfo();
            cm6.originX = 0;
            cm6.anchorMode = -17;
            cm6.spacing = 0;
            cm6.lengthValue = 0;
            ScriptScheduler.push(cm6);

            BaseInfo cm7 = new BaseInfo();
            cm7.originX = 0;
            cm7.originY = 1;
            cm7.anchorMode = -4;
            ScriptScheduler.push(cm7);

            BaseInfo cm8 = new BaseInfo();
            cm8.originX = 1;
            cm8.originY = 2;
            cm8.anchorMode = -8;
            cm8.lengthValue = 99;
            ScriptScheduler.push(cm8);

            BaseInfo cm9 = new BaseInfo();
            cm9.originX = 2;
            cm9.anchorMode = -14;
            cm9.spacing = 1;
            cm9.lengthValue = 2;
            ScriptScheduler.push(cm9);

            BaseInfo cm10 = new BaseInfo();
            cm10.originX = 3;
            cm10.originY = 4;
            cm10.anchorMode = -15;
            cm10.spacing = 1;
            cm10.lengthValue = 0;
            ScriptScheduler.push(cm10);

            BaseInfo cm11 = new BaseInfo();
            cm11.originX = 4;
            cm11.originY = 5;
            cm11.anchorMode = -10;
            cm11.lengthValue = 2;
            ScriptScheduler.push(cm11);

            BaseInfo cm12 = new BaseInfo();
            cm12.originX = 5;
            cm12.anchorMode = 18;
            ScriptScheduler.push(cm12);

            BaseInfo cm13 = new BaseInfo();
            cm13.originX = 5;
            cm13.anchorMode = -5;
            ScriptScheduler.push(cm13);
        }

        if (GameData.items[24].state == 1 && GameData.items[22].state == 4) {
            BaseInfo cm14 = new BaseInfo();
            cm14.originX = 0;
            cm14.anchorMode = -16;
            cm14.spacing = 1;
            cm14.lengthValue = 2;
            ScriptScheduler.push(cm14);

            BaseInfo cm15 = new BaseInfo();
            cm15.originX = 0;
            cm15.anchorMode = -15;
            cm15.spacing = 1;
            cm15.lengthValue = 2;
            ScriptScheduler.push(cm15);

            BaseInfo cm16 = new BaseInfo();
            cm16.originX = 0;
            cm16.anchorMode = -17;
            cm16.spacing = 1;
            cm16.lengthValue = 4;
            ScriptScheduler.push(cm16);

            BaseInfo cm17 = new BaseInfo();
            cm17.originX = 0;
            cm17.anchorMode = -16;
            cm17.spacing = 0;
            cm17.lengthValue = 2;
            ScriptScheduler.push(cm17);

            BaseInfo cm18 = new BaseInfo();
            cm18.originX = 0;
            cm18.anchorMode = -15;
            cm18.spacing = 0;
            cm18.lengthValue = 2;
            ScriptScheduler.push(cm18);

            BaseInfo cm19 = new BaseInfo();
            cm19.originX = 0;
            cm19.anchorMode = -17;
            cm19.spacing = 0;
            cm19.lengthValue = 3;
            ScriptScheduler.push(cm19);

            BaseInfo cm20 = new BaseInfo();
            cm20.originX = 0;
            cm20.anchorMode = -17;
            cm20.spacing = 3;
            cm20.lengthValue = 5;
            ScriptScheduler.push(cm20);

            BaseInfo cm21 = new BaseInfo();
            cm21.originX = 0;
            cm21.originY = 1;
            cm21.anchorMode = -4;
            ScriptScheduler.push(cm21);

            BaseInfo cm22 = new BaseInfo();
            cm22.originX = 1;
            cm22.anchorMode = -14;
            cm22.spacing = 3;
            cm22.lengthValue = 6;
            ScriptScheduler.push(cm22);

            BaseInfo cm23 = new BaseInfo();
            cm23.originX = 2;
            cm23.originY = 3;
            cm23.anchorMode = -8;
            cm23.lengthValue = 114;
            ScriptScheduler.push(cm23);

            BaseInfo cm24 = new BaseInfo();
            cm24.originX = 3;
            cm24.anchorMode = -14;
            cm24.spacing = 0;
            cm24.lengthValue = 7;
            ScriptScheduler.push(cm24);

            BaseInfo cm25 = new BaseInfo();
            cm25.originX = 3;
            cm25.anchorMode = -14;
            cm25.spacing = 1;
            cm25.lengthValue = 8;
            ScriptScheduler.push(cm25);

            BaseInfo cm26 = new BaseInfo();
            cm26.originX = 4;
            cm26.anchorMode = -16;
            cm26.spacing = 0;
            cm26.lengthValue = 1;
            ScriptScheduler.push(cm26);

            BaseInfo cm27 = new BaseInfo();
            cm27.originX = 4;
            cm27.anchorMode = -16;
            cm27.spacing = 1;
            cm27.lengthValue = 3;
            ScriptScheduler.push(cm27);

            BaseInfo cm28 = new BaseInfo();
            cm28.originX = 4;
            cm28.originY = 5;
            cm28.anchorMode = -16;
            cm28.spacing = 3;
            cm28.lengthValue = 3;
            ScriptScheduler.push(cm28);

            BaseInfo cm29 = new BaseInfo();
            cm29.originX = 5;
            cm29.originY = 6;
            cm29.anchorMode = -36;
            cm29.lengthValue = 10;
            ScriptScheduler.push(cm29);

            BaseInfo cm30 = new BaseInfo();
            cm30.originX = 6;
            cm30.originY = 7;
            cm30.anchorMode = -16;
            cm30.spacing = 3;
            cm30.lengthValue = 1;
            ScriptScheduler.push(cm30);

            BaseInfo cm31 = new BaseInfo();
            cm31.originX = 7;
            cm31.originY = 8;
            cm31.anchorMode = -36;
            cm31.lengthValue = 10;
            ScriptScheduler.push(cm31);

            BaseInfo cm32 = new BaseInfo();
            cm32.originX = 8;
            cm32.originY = 9;
            cm32.anchorMode = -16;
            cm32.spacing = 3;
            cm32.lengthValue = 3;
            ScriptScheduler.push(cm32);

            BaseInfo cm33 = new BaseInfo();
            cm33.originX = 9;
            cm33.originY = 10;
            cm33.anchorMode = -8;
            cm33.lengthValue = 115;
            ScriptScheduler.push(cm33);

            BaseInfo cm34 = new BaseInfo();
            cm34.originX = 10;
            cm34.originY = 11;
            cm34.anchorMode = -34;
            cm34.spacing = 0;
            cm34.lengthValue = 5;
            ScriptScheduler.push(cm34);

            BaseInfo cm35 = new BaseInfo();
            cm35.originX = 11;
            cm35.originY = 12;
            cm35.anchorMode = -8;
            cm35.lengthValue = 116;
            ScriptScheduler.push(cm35);

            BaseInfo cm36 = new BaseInfo();
            cm36.originX = 12;
            cm36.anchorMode = -14;
            cm36.spacing = 3;
            cm36.lengthValue = 9;
            ScriptScheduler.push(cm36);

            BaseInfo cm37 = new BaseInfo();
            cm37.originX = 13;
            cm37.originY = 14;
            cm37.anchorMode = -15;
            cm37.spacing = 3;
            cm37.lengthValue = 0;
            ScriptScheduler.push(cm37);

            BaseInfo cm38 = new BaseInfo();
            cm38.originX = 14;
            cm38.originY = 15;
            cm38.anchorMode = -10;
            cm38.lengthValue = 13;
            ScriptScheduler.push(cm38);

            BaseInfo cm39 = new BaseInfo();
            cm39.originX = 15;
            cm39.anchorMode = -14;
            cm39.spacing = 1;
            cm39.lengthValue = 10;
            ScriptScheduler.push(cm39);

            BaseInfo cm40 = new BaseInfo();
            cm40.originX = 16;
            cm40.originY = 17;
            cm40.anchorMode = -15;
            cm40.spacing = 1;
            cm40.lengthValue = 0;
            ScriptScheduler.push(cm40);

            BaseInfo cm41 = new BaseInfo();
            cm41.originX = 17;
            cm41.originY = 18;
            cm41.anchorMode = -10;
            cm41.lengthValue = 2;
            ScriptScheduler.push(cm41);

            BaseInfo cm42 = new BaseInfo();
            cm42.originX = 18;
            cm42.anchorMode = 24;
            ScriptScheduler.push(cm42);

            BaseInfo cm43 = new BaseInfo();
            cm43.originX = 18;
            cm43.anchorMode = -5;
            ScriptScheduler.push(cm43);
        }
    }
}
