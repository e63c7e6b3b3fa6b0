package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an upload, in the order they came.
 */
public class SmartFiles {

    private final List<SmartFile> files = new ArrayList<SmartFile>();

    void add(SmartFile file) {
        files.add(file);
    }

    public int getSize() {
        return files.size();
    }

    public SmartFile getFile(int index) {
        // Throws IndexOutOfBoundsException outside 0..getSize()-1.
        return files.get(index);
    }
}
