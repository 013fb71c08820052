/*
 * Sorts four temporary files with FileOrderComparator and checks the result against the
 * modification times set on them.
 */
package com.garlerix.screen.record.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

/**
 * The recording list is read newest first; recordings of the same time keep name order.
 */
public class FileOrderComparatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newestFirstThenByName() throws Exception {
        File old = folder.newFile("a.wav");
        File newest = folder.newFile("b.wav");
        File sameTimeB = folder.newFile("d.wav");
        File sameTimeA = folder.newFile("c.wav");
        // setLastModified returns false when the file system refuses a time, so each call is
        // asserted to make sure the times the sort relies on are really set.
        assertTrue(old.setLastModified(1_000_000L));
        assertTrue(newest.setLastModified(3_000_000L));
        assertTrue(sameTimeB.setLastModified(2_000_000L));
        assertTrue(sameTimeA.setLastModified(2_000_000L));

        File[] files = {old, sameTimeB, newest, sameTimeA};
        Arrays.sort(files, new FileOrderComparator());

        // The input is a, d, b, c with times of 1, 2, 3 and 2 million ms. The sort puts b first,
        // then c before d because both have 2,000,000 ms and are ordered by name, then a last.
        assertArrayEquals(new File[]{newest, sameTimeA, sameTimeB, old}, files);
    }
}
