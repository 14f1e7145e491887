public final class CodeMapper {
	public static int mapCode(int code) {
		switch (code) {
			case -1:
			case 50:
				return 2;

			case -2:
			case 56:
				return 8;

			case -3:
			case 52:
				return 4;

			case -4:
			case 54:
				return 6;

			case -5:
			case 53:
				return 5;

			case -6:
				return 10;

			case -7:
				return 11;

			case -8:
				return 13;

			case 49:
				return 1;

			case 51:
				return 3;

			case 55:
				return 7;

			case 57:
				return 9;

			case 42:
				return 12;

			case 35:
				return 14;

			default:
				return code;
		}
	}
}
