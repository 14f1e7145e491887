/*
 * Normalizes key codes to keypad digit values. Negative codes -1 to -5 give the same results as
 * keys 2, 8, 4, 6 and 5, and -6, -7 and -8 become 10, 11 and 13. Star becomes 12, pound 14, and
 * any other code passes through unchanged.
 */
import javax.microedition.lcdui.Canvas;

public final class CodeMapper {
	public static int mapCode(int code) {
		switch (code) {
			case -1:
			case Canvas.KEY_NUM2:
				return 2;

			case -2:
			case Canvas.KEY_NUM8:
				return 8;

			case -3:
			case Canvas.KEY_NUM4:
				return 4;

			case -4:
			case Canvas.KEY_NUM6:
				return 6;

			case -5:
			case Canvas.KEY_NUM5:
				return 5;

			case -6:
				return 10;

			case -7:
				return 11;

			case -8:
				return 13;

			case Canvas.KEY_NUM1:
				return 1;

			case Canvas.KEY_NUM3:
				return 3;

			case Canvas.KEY_NUM7:
				return 7;

			case Canvas.KEY_NUM9:
				return 9;

			case Canvas.KEY_STAR:
				return 12;

			case Canvas.KEY_POUND:
				return 14;

			default:
				return code;
		}
	}
}
