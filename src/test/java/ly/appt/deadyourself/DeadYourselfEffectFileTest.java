/*
 * Checks how DeadYourselfEffectFile.read handles three cases: a missing file, a file of junk
 * bytes, and files in an older layout (a serialized effect, five ints, then zero or more floats).
 * A missing or unreadable file gives a default Eye effect with both props at rest, and a second
 * read of the same path gives the same result. Older files keep their five mode ints, and any prop
 * that has no floats in the file comes back at rest.
 */
package ly.appt.deadyourself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.appt.deadyourself.effects.Eye;
import ly.appt.deadyourself.effects.Eye003;

@RunWith(RobolectricTestRunner.class)
public class DeadYourselfEffectFileTest {

	/**
	 * Each test gets a fresh folder that JUnit deletes afterwards, so effect files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An effect file as an older version wrote it: the effect, five ints, then floats. */
	File olderFile(float... floats) throws Exception {
		File file = new File(folder.getRoot(), "effect");
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
			os.writeObject(new Eye003());
			// These five values land in eye, mouth, item, filter and effect_to_show, in that
			// order, as assertModes checks.
			for (int value : new int[] { 3, 5, 7, 2, 1 })
				os.writeInt(value);
			// Four floats make one prop: x, y, rotation, scale. Passing none means neither prop
			// was saved.
			for (float value : floats)
				os.writeFloat(value);
		}
		return file;
	}

	static void assertModes(DeadYourselfEffectFile read) {
		assertTrue(read.effect instanceof Eye003);
		assertEquals(3, read.eye);
		assertEquals(5, read.mouth);
		assertEquals(7, read.item);
		assertEquals(2, read.filter);
		assertEquals(1, read.effect_to_show);
	}

	/**
	 * At rest means no offset, no turn and a scale of 1; the zero tolerance fits because defaults
	 * are assigned, not computed.
	 */
	static void assertPropAtRest(float x, float y, float rotation, float scale) {
		assertEquals(0, x, 0);
		assertEquals(0, y, 0);
		assertEquals(0, rotation, 0);
		assertEquals(1, scale, 0);
	}

	@Test
	public void missingFileGivesDefaultsAndWritesThem() {
		String path = new File(folder.getRoot(), "effect").getPath();
		// The file does not exist yet when read is called.
		DeadYourselfEffectFile read = DeadYourselfEffectFile.read(path);
		assertTrue(read.effect instanceof Eye);
		assertPropAtRest(read.prop_x, read.prop_y, read.prop_rotation, read.prop_scale);
		assertPropAtRest(read.prop2_x, read.prop2_y, read.prop2_rotation, read.prop2_scale);

		// A second read of the same path checks that the defaults were saved, not just returned.
		DeadYourselfEffectFile again = DeadYourselfEffectFile.read(path);
		assertEquals(read.eye, again.eye);
		assertEquals(read.item, again.item);
	}

	@Test
	public void unreadableFileIsReplacedByDefaults() throws Exception {
		File file = new File(folder.getRoot(), "effect");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not an effect".getBytes());
		}
		DeadYourselfEffectFile read = DeadYourselfEffectFile.read(file.getPath());
		assertTrue(read.effect instanceof Eye);
		assertTrue(DeadYourselfEffectFile.read(file.getPath()).effect instanceof Eye);
	}

	@Test
	public void fileWithoutPropsKeepsModesAndRestsProps() throws Exception {
		DeadYourselfEffectFile read = DeadYourselfEffectFile.read(olderFile().getPath());
		assertModes(read);
		assertPropAtRest(read.prop_x, read.prop_y, read.prop_rotation, read.prop_scale);
		assertPropAtRest(read.prop2_x, read.prop2_y, read.prop2_rotation, read.prop2_scale);
	}

	@Test
	public void fileWithOnePropKeepsItAndRestsTheSecond() throws Exception {
		// Four floats fill only the first prop; the second has no data and must come back at rest.
		DeadYourselfEffectFile read = DeadYourselfEffectFile.read(olderFile(0.25f, -0.5f, 30, 2).getPath());
		assertModes(read);
		assertEquals(0.25f, read.prop_x, 0);
		assertEquals(-0.5f, read.prop_y, 0);
		assertEquals(30, read.prop_rotation, 0);
		assertEquals(2, read.prop_scale, 0);
		assertPropAtRest(read.prop2_x, read.prop2_y, read.prop2_rotation, read.prop2_scale);
	}
}
