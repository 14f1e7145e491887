/**
 * Holds one enemy's level, hit points, attack and defense, read once from GameData.enemyStats at
 * construction, beside its Sprite.
 */
final class SpriteInstance {
	short id;

	int level, hp, attack, defense;

	Sprite sprite;

	SpriteInstance(short id, Sprite sprite) {
		// Rows are offset by 220, so id 220 reads row 0 and id 221 row 1.
		int[] stats = GameData.enemyStats[id - 220];

		this.id = id;
		this.level = stats[0];
		this.hp = stats[1];
		this.attack = stats[2];
		this.defense = stats[3];
		this.sprite = sprite;
	}
}
