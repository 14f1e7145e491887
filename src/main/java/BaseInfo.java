public class BaseInfo {
	public short originX = -1;

	public short originY = -1;

	public byte anchorMode = -1;

	public short spacing = -1;

	public int lengthValue = -2;

	public int padding = 0;

	public byte state = 1;
}
