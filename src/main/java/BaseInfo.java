/**
 * Plain field holder whose fields mostly start at -1, with value at -2.
 */
public class BaseInfo {
	public short id = -1;

	public short next = -1;

	public byte opcode = -1;

	public short target = -1;

	public int value = -2;

	public int trigger = 0;

	public byte state = 1;
}
