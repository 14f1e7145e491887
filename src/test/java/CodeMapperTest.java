/*
 * Checks that CodeMapper.mapCode turns raw phone key codes, both soft keys, up, fire as -5 and as
 * 53, 56 and -8, into fixed game codes, and that 99 passes through unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeMapperTest {
	@Test
	public void softKeysArrowsAndFireMapToGameCodes() {
		assertEquals(10, CodeMapper.mapCode(-6));
		assertEquals(11, CodeMapper.mapCode(-7));
		assertEquals(2, CodeMapper.mapCode(-1));
		assertEquals(8, CodeMapper.mapCode(56));
		assertEquals(5, CodeMapper.mapCode(-5));
		assertEquals(5, CodeMapper.mapCode(53));
		assertEquals(13, CodeMapper.mapCode(-8));
		assertEquals(99, CodeMapper.mapCode(99));
	}
}
