public final class ExtInfo extends BaseInfo {
	public int offsetX = -1;

	public int offsetY = -1;
}
