/*
 * Checks helpers that print or build bytes. output swaps System.out for an in-memory stream, runs
 * a main, restores the original stream even when the main throws, and turns line separators into
 * \n so the expected strings hold on any platform.
 */
package com.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import air.com.sincetimes.qqmarket.android.cn.GetVersionCode;

import com.ixvedor.utils.StaticSimple;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MainsTest {

	private static String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void getVersionCodePrintsVersion() {
		assertEquals("1.0.19\n", output(() -> GetVersionCode.main(new String[0])));
	}

	@Test
	public void mainPrintsPieceCountAndFirstPiece() {
		assertEquals("1\n收到没阿斯顿发生打发斯蒂芬阿斯顿发水|电费阿斯顿发水电费。\n", output(() -> Main.main(new String[0])));
	}

	@Test
	public void integerBytesIsBigEndian() {
		// Most significant byte first: 0x12345678 gives 0x12, 0x34, 0x56, 0x78.
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, StaticSimple.integerBytes(0x12345678));
	}

}
