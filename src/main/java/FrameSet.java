/**
 * Plain data holder with requirement fields (quest, level, leader, items) and reward fields (gold,
 * exp, items), and no logic of its own.
 */
public final class FrameSet {
	public short requiredQuest = -1;

	public short requiredLevel = 1;

	public byte completionsLeft = 1;

	public byte requiredLeader = -1;

	public byte status = 1;

	public ActionEntry[] requiredItems;

	public byte rewardMode = 0;

	public int rewardGold = 0;

	public int rewardExp = 0;

	public ActionEntry[] rewardItems;

	public byte needsAllItems = 1;

	public byte claimed = -1;
}
