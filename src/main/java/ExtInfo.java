/**
 * Adds x and y coordinates, both starting at -1, to BaseInfo.
 */
public final class ExtInfo extends BaseInfo {
	public int x = -1;

	public int y = -1;
}
