/*
 * Writes a JSON text to a named file with FileUtils.createFile and checks that readFromFile
 * returns the same text.
 */
package com.quaririx.ilepoints.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void theFirstFileWrittenReadsBack() throws Exception {
		FileUtils.createFile("clubs.json", "[{\"idClub\":1}]");
		assertEquals("[{\"idClub\":1}]", FileUtils.readFromFile("clubs.json"));
	}
}
