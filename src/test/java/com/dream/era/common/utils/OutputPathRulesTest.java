/*
 * Exercises the IOUtils path and file helpers in a JUnit temporary folder. getUniquePath and
 * appendSuffix return the requested name while it is free. Otherwise they insert the first unused
 * (n) counter before the extension. buildOutputPath can also swap the extension. The two copyFile
 * overloads and renameFile report status codes that these checks pin down.
 */
package com.dream.era.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Output paths never overwrite an existing file; copy and rename report their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputPathRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uniquePathCountsUpWhileTaken() throws Exception {
        File audio = new File(folder.getRoot(), "rec.mp3");
        // While no file exists, the path comes back unchanged.
        assertEquals(audio.getAbsolutePath(), IOUtils.getUniquePath(audio.getAbsolutePath()));

        assertTrue(audio.createNewFile());
        assertTrue(new File(folder.getRoot(), "rec(1).mp3").createNewFile());
        // With rec.mp3 and rec(1).mp3 taken, counting starts at 1, skips each taken name and stops
        // at (2).
        assertEquals(new File(folder.getRoot(), "rec(2).mp3").getAbsolutePath(), IOUtils.getUniquePath(audio.getAbsolutePath()));
    }

    @Test
    public void suffixGoesBeforeExtensionAndStaysUnique() throws Exception {
        String src = new File(folder.getRoot(), "talk.wav").getAbsolutePath();
        // The suffix goes between the base name and the extension.
        assertEquals(new File(folder.getRoot(), "talk-edit.wav").getAbsolutePath(), IOUtils.appendSuffix(src, "-edit"));

        assertTrue(new File(folder.getRoot(), "talk-edit.wav").createNewFile());
        // Once talk-edit.wav exists, the counter is applied after the suffix, not before it.
        assertEquals(new File(folder.getRoot(), "talk-edit(1).wav").getAbsolutePath(), IOUtils.appendSuffix(src, "-edit"));
        // With these arguments the result keeps the source folder and base name, appends the
        // suffix and replaces .wav with .mp3.
        assertEquals(new File(folder.getRoot(), "talk-压缩.mp3").getAbsolutePath(), IOUtils.buildOutputPath(src, "", "-压缩", true, ".mp3"));
    }

    @Test
    public void copyAndRenameCodes() throws Exception {
        File src = folder.newFile("a.wav");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        File dst = new File(folder.getRoot(), "out/b.wav");

        // The File overload returns 0 on success and creates the out folder that dst needs.
        assertEquals(0, IOUtils.copyFile(src, dst, false));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dst.toPath()));
        // A missing source gives -1 from the File overload.
        assertEquals(-1, IOUtils.copyFile(new File(folder.getRoot(), "missing.wav"), dst, false));
        // The String overload uses other codes: 200 for success.
        assertEquals(200, IOUtils.copyFile(src.getAbsolutePath(), new File(folder.getRoot(), "c.wav").getAbsolutePath()));

        // dst already exists from the first copy, so the rename returns 201. src stays in place,
        // as the next rename proves.
        assertEquals(201, IOUtils.renameFile(src.getAbsolutePath(), dst.getAbsolutePath()));
        assertEquals(200, IOUtils.renameFile(src.getAbsolutePath(), new File(folder.getRoot(), "d.wav").getAbsolutePath()));
        // A successful rename moves the file rather than copying it.
        assertFalse(src.exists());
    }
}
