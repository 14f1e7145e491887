public final class ItemTable
{
    public static FrameSet[] items = new FrameSet[125];

    public static byte[] flags = new byte[90];

    public static void initItems()
    {
        for (int i = 0; i < items.length; i++)
            items[i] = new FrameSet();
        for (int i = 0; i < 90; i++)
            flags[i] = 0;
        for (int i = 9; i >= 0; i--)
            items[(i + 50 + 65)].completionsLeft = -1;
        items[0].status = 4;
        items[50].rewardMode = 3;
        items[50].rewardItems = new ActionEntry[4];
        items[50].rewardItems[0] = new ActionEntry((short)59, (byte)5);
        items[50].rewardItems[1] = new ActionEntry((short)63, (byte)5);
        items[50].rewardItems[2] = new ActionEntry((short)70, (byte)1);
        items[50].rewardItems[3] = new ActionEntry((short)35, (byte)1);
        items[50].rewardGold = 1000;
        items[51].rewardMode = 3;
        items[51].rewardItems = new ActionEntry[1];
        items[51].rewardItems[0] = new ActionEntry((short)536, (byte)1);
        BattleFormulas.refreshCardStats(items[51].rewardItems[0]);
        items[51].rewardGold = 1000;
        items[51].rewardExp = 2000;
        items[52].rewardMode = 3;
        items[52].rewardItems = new ActionEntry[1];
        items[52].rewardItems[0] = new ActionEntry((short)79, (byte)1);
        items[52].rewardGold = 500;
        items[52].rewardExp = 1000;
        items[53].requiredItems = new ActionEntry[1];
        items[53].requiredItems[0] = new ActionEntry((short)90, (byte)10);
        items[53].rewardMode = 3;
        items[53].rewardItems = new ActionEntry[1];
        items[53].rewardItems[0] = new ActionEntry((short)698, (byte)1);
        BattleFormulas.refreshCardStats(items[53].rewardItems[0]);
        items[53].rewardGold = 1000;
        items[53].rewardExp = 3000;
        items[54].requiredItems = new ActionEntry[1];
        items[54].requiredItems[0] = new ActionEntry((short)91, (byte)10);
        items[54].rewardMode = 3;
        items[54].rewardItems = new ActionEntry[1];
        items[54].rewardItems[0] = new ActionEntry((short)79, (byte)1);
        items[54].rewardGold = 1000;
        items[54].rewardExp = 3000;
        items[55].requiredItems = new ActionEntry[2];
        items[55].requiredItems[0] = new ActionEntry((short)88, (byte)20);
        items[55].requiredItems[1] = new ActionEntry((short)89, (byte)2);
        items[55].rewardGold = 10000;
        items[56].requiredItems = new ActionEntry[1];
        items[56].requiredItems[0] = new ActionEntry((short)82, (byte)10);
        items[56].rewardMode = 3;
        items[56].rewardItems = new ActionEntry[1];
        items[56].rewardItems[0] = new ActionEntry((short)599, (byte)1);
        BattleFormulas.refreshCardStats(items[56].rewardItems[0]);
        items[56].rewardGold = 2000;
        items[56].rewardExp = 3000;
        items[57].rewardGold = 1000;
        items[57].rewardExp = 4000;
        items[58].requiredQuest = 57;
        items[58].rewardGold = 1000;
        items[58].rewardExp = 4000;
        items[59].requiredQuest = 58;
        items[59].requiredItems = new ActionEntry[1];
        items[59].requiredItems[0] = new ActionEntry((short)83, (byte)1);
        items[59].rewardGold = 20000;
        items[59].rewardExp = 50000;
        items[60].rewardGold = 2000;
        items[60].rewardExp = 5000;
        items[61].requiredItems = new ActionEntry[2];
        items[61].requiredItems[0] = new ActionEntry((short)84, (byte)20);
        items[61].requiredItems[1] = new ActionEntry((short)85, (byte)2);
        items[61].rewardGold = 20000;
        items[62].rewardGold = 2000;
        items[62].rewardExp = 5000;
        items[63].requiredQuest = 62;
        items[63].rewardGold = 2000;
        items[63].rewardExp = 5000;
        items[64].requiredQuest = 63;
        items[64].rewardMode = 3;
        items[64].rewardItems = new ActionEntry[1];
        items[64].rewardItems[0] = new ActionEntry((short)662, (byte)1);
        BattleFormulas.refreshCardStats(items[64].rewardItems[0]);
        items[64].rewardGold = 20000;
        items[64].rewardExp = 50000;
        items[65].requiredQuest = 30;
        items[65].requiredItems = new ActionEntry[2];
        items[65].requiredItems[0] = new ActionEntry((short)86, (byte)20);
        items[65].requiredItems[1] = new ActionEntry((short)87, (byte)2);
        items[65].rewardGold = 40000;
        items[66].requiredQuest = 30;
        items[66].rewardGold = 3000;
        items[66].rewardExp = 10000;
        items[67].requiredQuest = 30;
        items[67].rewardMode = 3;
        items[67].rewardItems = new ActionEntry[2];
        items[67].rewardItems[0] = new ActionEntry((short)80, (byte)2);
        items[67].rewardItems[1] = new ActionEntry((short)81, (byte)2);
        items[67].rewardExp = 50000;
        items[68].requiredQuest = 30;
        items[68].rewardExp = 20000;
    }

    public static boolean isUnlockable(int index)
    {
        if (items[index].status != 1)
            return false;
        if ((items[index].requiredQuest != -1) && (items[items[index].requiredQuest].status != 4))
            return false;
        int levelMet = 0;
        for (int j = 3; j >= 0; j--)
            if ((ItemStore.party[j] > -1) && (ItemStore.levels[ItemStore.party[j]] >= items[index].requiredLevel))
            {
                levelMet = 1;
                break;
            }
        if (levelMet == 0)
            return false;
        if ((items[index].requiredLeader >= 0) && (items[index].requiredLeader != ItemStore.party[0]))
            return false;
        return true;
    }

    public static boolean isPurchasable(int index)
    {
        if (items[index].status == 4)
            return false;
        if ((items[index].requiredQuest != -1) && (items[items[index].requiredQuest].status != 4))
            return false;
        int levelMet = 0;
        for (int j = 3; j >= 0; j--)
            if ((ItemStore.party[j] > -1) && (ItemStore.levels[ItemStore.party[j]] >= items[index].requiredLevel))
            {
                levelMet = 1;
                break;
            }
        if (levelMet == 0)
            return false;
        if ((items[index].requiredLeader >= 0) && (items[index].requiredLeader != ItemStore.party[0]))
            return false;
        if (items[index].requiredItems != null)
        {
            if (ItemStore.items == null)
                return false;
            // nonzero speedLevel: every required entry must be held; otherwise any one suffices
            if (items[index].needsAllItems != 0)
            {
                for (int j = items[index].requiredItems.length - 1; j >= 0; j--)
                {
                    int held = 0;
                    for (int m = ItemStore.items.length - 1; m >= 0; m--)
                        if (ActionEntry.compareById(ItemStore.items[m], items[index].requiredItems[j]) == 0)
                        {
                            if (ItemStore.items[m].type >= items[index].requiredItems[j].type)
                                held = 1;
                            else
                                return false;
                            break;
                        }
                    if (held == 0)
                        return false;
                }
                return true;
            }
            for (int j = items[index].requiredItems.length - 1; j >= 0; j--)
                for (int k = ItemStore.items.length - 1; k >= 0; k--)
                    if ((ActionEntry.compareById(ItemStore.items[k], items[index].requiredItems[j]) == 0) && (ItemStore.items[k].type >= items[index].requiredItems[j].type))
                        return true;
        }
        if (items[index].status == 3)
            return true;
        return false;
    }
}
