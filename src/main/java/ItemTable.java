/**
 * Keeps a static table of 125 quest entries (FrameSet objects) and 90 byte flags; initQuests fills
 * the table with fixed prerequisites, item requirements and rewards, and must run before either
 * check is used. canAccept and canComplete read that table together with the party and inventory
 * held in ItemStore. Both checks require that any prerequisite quest has status 4, that at least
 * one of the four party slots holds a member at the required level, and that any required leader
 * sits in slot 0. canAccept also demands status 1, while canComplete rejects status 4 and then
 * decides by item counts or status 3.
 */
public final class ItemTable
{
    /**
     * Indexed by quest number; entries 50 to 68 and 115 to 124 get explicit data, and entry 0 gets
     * status 4.
     */
    public static FrameSet[] quests = new FrameSet[125];

    public static byte[] flags = new byte[90];

    public static void initQuests()
    {
        for (int i = 0; i < quests.length; i++)
            quests[i] = new FrameSet();
        // Resets every flag, which matters when initQuests runs again on a table already in use.
        for (int i = 0; i < 90; i++)
            flags[i] = 0;
        // i + 50 + 65 maps i = 9 down to 0 onto indices 124 down to 115, the last ten entries.
        for (int i = 9; i >= 0; i--)
            quests[(i + 50 + 65)].completionsLeft = -1;
        // Status 4 is the value both checks demand of a prerequisite quest.
        quests[0].status = 4;
        // Each ActionEntry pairs an id with a count, for example 5 of id 59; entries that get
        // reward items are also given rewardMode 3.
        quests[50].rewardMode = 3;
        quests[50].rewardItems = new ActionEntry[4];
        quests[50].rewardItems[0] = new ActionEntry((short)59, (byte)5);
        quests[50].rewardItems[1] = new ActionEntry((short)63, (byte)5);
        quests[50].rewardItems[2] = new ActionEntry((short)70, (byte)1);
        quests[50].rewardItems[3] = new ActionEntry((short)35, (byte)1);
        quests[50].rewardGold = 1000;
        quests[51].rewardMode = 3;
        quests[51].rewardItems = new ActionEntry[1];
        quests[51].rewardItems[0] = new ActionEntry((short)536, (byte)1);
        // The card reward entry is passed to BattleFormulas.refreshCardStats right after it is
        // created, before anything reads it.
        BattleFormulas.refreshCardStats(quests[51].rewardItems[0]);
        quests[51].rewardGold = 1000;
        quests[51].rewardExp = 2000;
        quests[52].rewardMode = 3;
        quests[52].rewardItems = new ActionEntry[1];
        quests[52].rewardItems[0] = new ActionEntry((short)79, (byte)1);
        quests[52].rewardGold = 500;
        quests[52].rewardExp = 1000;
        // canComplete checks requiredItems against ItemStore.items; with a single entry, such as
        // 10 of id 90 here, the all-items and any-item rules give the same result.
        quests[53].requiredItems = new ActionEntry[1];
        quests[53].requiredItems[0] = new ActionEntry((short)90, (byte)10);
        quests[53].rewardMode = 3;
        quests[53].rewardItems = new ActionEntry[1];
        quests[53].rewardItems[0] = new ActionEntry((short)698, (byte)1);
        BattleFormulas.refreshCardStats(quests[53].rewardItems[0]);
        quests[53].rewardGold = 1000;
        quests[53].rewardExp = 3000;
        quests[54].requiredItems = new ActionEntry[1];
        quests[54].requiredItems[0] = new ActionEntry((short)91, (byte)10);
        quests[54].rewardMode = 3;
        quests[54].rewardItems = new ActionEntry[1];
        quests[54].rewardItems[0] = new ActionEntry((short)79, (byte)1);
        quests[54].rewardGold = 1000;
        quests[54].rewardExp = 3000;
        // With two entries the outcome depends on needsAllItems, which initQuests does not set: if
        // it is nonzero, both 20 of id 88 and 2 of id 89 are needed, otherwise either one is
        // enough.
        quests[55].requiredItems = new ActionEntry[2];
        quests[55].requiredItems[0] = new ActionEntry((short)88, (byte)20);
        quests[55].requiredItems[1] = new ActionEntry((short)89, (byte)2);
        quests[55].rewardGold = 10000;
        quests[56].requiredItems = new ActionEntry[1];
        quests[56].requiredItems[0] = new ActionEntry((short)82, (byte)10);
        quests[56].rewardMode = 3;
        quests[56].rewardItems = new ActionEntry[1];
        quests[56].rewardItems[0] = new ActionEntry((short)599, (byte)1);
        BattleFormulas.refreshCardStats(quests[56].rewardItems[0]);
        quests[56].rewardGold = 2000;
        quests[56].rewardExp = 3000;
        quests[57].rewardGold = 1000;
        quests[57].rewardExp = 4000;
        // Quests 57, 58 and 59 form a chain: 58 needs 57 at status 4, and 59 needs 58.
        quests[58].requiredQuest = 57;
        quests[58].rewardGold = 1000;
        quests[58].rewardExp = 4000;
        quests[59].requiredQuest = 58;
        quests[59].requiredItems = new ActionEntry[1];
        quests[59].requiredItems[0] = new ActionEntry((short)83, (byte)1);
        quests[59].rewardGold = 20000;
        quests[59].rewardExp = 50000;
        quests[60].rewardGold = 2000;
        quests[60].rewardExp = 5000;
        quests[61].requiredItems = new ActionEntry[2];
        quests[61].requiredItems[0] = new ActionEntry((short)84, (byte)20);
        quests[61].requiredItems[1] = new ActionEntry((short)85, (byte)2);
        quests[61].rewardGold = 20000;
        quests[62].rewardGold = 2000;
        quests[62].rewardExp = 5000;
        quests[63].requiredQuest = 62;
        quests[63].rewardGold = 2000;
        quests[63].rewardExp = 5000;
        quests[64].requiredQuest = 63;
        quests[64].rewardMode = 3;
        quests[64].rewardItems = new ActionEntry[1];
        quests[64].rewardItems[0] = new ActionEntry((short)662, (byte)1);
        BattleFormulas.refreshCardStats(quests[64].rewardItems[0]);
        quests[64].rewardGold = 20000;
        quests[64].rewardExp = 50000;
        // Entries 65 to 68 all depend on quest 30, which initQuests does not otherwise configure.
        quests[65].requiredQuest = 30;
        quests[65].requiredItems = new ActionEntry[2];
        quests[65].requiredItems[0] = new ActionEntry((short)86, (byte)20);
        quests[65].requiredItems[1] = new ActionEntry((short)87, (byte)2);
        quests[65].rewardGold = 40000;
        quests[66].requiredQuest = 30;
        quests[66].rewardGold = 3000;
        quests[66].rewardExp = 10000;
        quests[67].requiredQuest = 30;
        quests[67].rewardMode = 3;
        quests[67].rewardItems = new ActionEntry[2];
        quests[67].rewardItems[0] = new ActionEntry((short)80, (byte)2);
        quests[67].rewardItems[1] = new ActionEntry((short)81, (byte)2);
        quests[67].rewardExp = 50000;
        quests[68].requiredQuest = 30;
        quests[68].rewardExp = 20000;
    }

    /**
     * Never looks at items; only status 1 together with the prerequisite, level and leader
     * conditions decides the result.
     */
    public static boolean canAccept(int index)
    {
        if (quests[index].status != 1)
            return false;
        // A requiredQuest of -1 means no prerequisite; any other value names an entry that must be
        // at status 4.
        if ((quests[index].requiredQuest != -1) && (quests[quests[index].requiredQuest].status != 4))
            return false;
        int levelMet = 0;
        // One qualifying member is enough, and slots holding -1 or below are skipped; for example,
        // required level 20 is met by a level-20 member in slot 2 even with a level-5 leader.
        for (int j = 3; j >= 0; j--)
            if ((ItemStore.party[j] > -1) && (ItemStore.levels[ItemStore.party[j]] >= quests[index].requiredLevel))
            {
                levelMet = 1;
                break;
            }
        if (levelMet == 0)
            return false;
        // A negative requiredLeader accepts any leader.
        if ((quests[index].requiredLeader >= 0) && (quests[index].requiredLeader != ItemStore.party[0]))
            return false;
        return true;
    }

    /**
     * Applies the same prerequisite, level and leader rules as canAccept, but instead of requiring
     * status 1 it only rejects status 4.
     */
    public static boolean canComplete(int index)
    {
        if (quests[index].status == 4)
            return false;
        if ((quests[index].requiredQuest != -1) && (quests[quests[index].requiredQuest].status != 4))
            return false;
        int levelMet = 0;
        for (int j = 3; j >= 0; j--)
            if ((ItemStore.party[j] > -1) && (ItemStore.levels[ItemStore.party[j]] >= quests[index].requiredLevel))
            {
                levelMet = 1;
                break;
            }
        if (levelMet == 0)
            return false;
        if ((quests[index].requiredLeader >= 0) && (quests[index].requiredLeader != ItemStore.party[0]))
            return false;
        if (quests[index].requiredItems != null)
        {
            // Without an inventory array, a quest with required items can never complete.
            if (ItemStore.items == null)
                return false;
            // nonzero needsAllItems: every required entry must be held; otherwise any one suffices
            if (quests[index].needsAllItems != 0)
            {
                // For each required entry, the first inventory slot with the same id decides: too
                // small a count fails at once, and no matching slot fails too; holding 7 of id 90
                // against a need of 10 returns false.
                for (int j = quests[index].requiredItems.length - 1; j >= 0; j--)
                {
                    int held = 0;
                    for (int m = ItemStore.items.length - 1; m >= 0; m--)
                        if (ActionEntry.compareById(ItemStore.items[m], quests[index].requiredItems[j]) == 0)
                        {
                            if (ItemStore.items[m].count >= quests[index].requiredItems[j].count)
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
            // Any-item rule: the first matching slot with enough count returns true; if none
            // qualifies, the status 3 check below still applies.
            for (int j = quests[index].requiredItems.length - 1; j >= 0; j--)
                for (int k = ItemStore.items.length - 1; k >= 0; k--)
                    if ((ActionEntry.compareById(ItemStore.items[k], quests[index].requiredItems[j]) == 0) && (ItemStore.items[k].count >= quests[index].requiredItems[j].count))
                        return true;
        }
        // Reached when there are no required items, or when none satisfied the any-item rule;
        // status 3 alone then allows completion.
        if (quests[index].status == 3)
            return true;
        return false;
    }
}
