package com.garlerix.screen.record.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Orders recording files newest first by last-modified time; files of the same time by name.
 */
public class FileOrderComparator implements Comparator<File> {
    @Override
    public int compare(File first, File second) {
        int byTime = Long.compare(second.lastModified(), first.lastModified());
        return byTime != 0 ? byTime : first.getName().compareTo(second.getName());
    }
}
