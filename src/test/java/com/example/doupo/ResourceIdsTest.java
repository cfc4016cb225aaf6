/*
 * Reads target/aapt/R.txt, one symbol per line as "type class name value". For each line it finds
 * the matching static field on R's inner class by reflection and compares its value in the same
 * text form. Every mismatch or absent field is collected, and all of them fail the test together.
 */
package com.example.doupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * aapt's symbol table (R.txt) must give every resource the id that the committed R.java gives it.
 */
public class ResourceIdsTest {

	@Test
	public void everySymbolKeepsItsCommittedId() throws Exception {
		List<String> drift = new ArrayList<String>();
		int checked = 0;
		for (String line : Files.readAllLines(new File("target/aapt/R.txt").toPath(), StandardCharsets.UTF_8)) {
			// Splitting with a limit of 4 keeps the value whole; an array value such as "{ 0x1,
			// 0x2 }" contains spaces.
			String[] p = line.split(" ", 4);
			Object committed;
			try {
				committed = Class.forName("com.example.doupo.R$" + p[1]).getField(p[2]).get(null);
			} catch (ReflectiveOperationException e) {
				drift.add(line + "  (not in R.java)");
				continue;
			}
			// int[] fields are compared in the braced form built by braces(). Styleable ints are
			// compared as decimal, and every other int as lowercase hex without padding.
			String value = committed instanceof int[] ? braces((int[]) committed)
					: p[1].equals("styleable") ? String.valueOf(committed) : "0x" + Integer.toHexString((Integer) committed);
			if (!value.equals(p[3].trim())) {
				drift.add(line + "  (R.java: " + value + ")");
			}
			checked++;
		}
		// Guards against an empty R.txt, which would otherwise give an empty drift list and pass.
		assertTrue("R.txt lists no symbols", checked > 0);
		assertEquals("resources that drifted from R.java", new ArrayList<String>(), drift);
	}

	private static String braces(int[] ids) {
		StringBuilder sb = new StringBuilder("{ ");
		for (int i = 0; i < ids.length; i++) {
			sb.append(i == 0 ? "" : ", ").append("0x").append(Integer.toHexString(ids[i]));
		}
		return sb.append(" }").toString();
	}
}
