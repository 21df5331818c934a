/*
 * Singleton that opens files as buffered input streams, so callers obtain file streams through
 * injection.
 */
package com.taldarix.applab.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() { }

    /**
     * Throws FileNotFoundException when the file can't be opened. The caller owns the returned
     * stream, and closing it also closes the wrapped FileInputStream.
     */
    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        return new BufferedInputStream(fis);
    }

}
