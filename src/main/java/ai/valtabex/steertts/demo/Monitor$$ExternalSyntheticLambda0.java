/*
 * A file filter that accepts directories and rejects everything else.
 */
package ai.valtabex.steertts.demo;

import java.io.File;
import java.io.FileFilter;

public final class Monitor$$ExternalSyntheticLambda0 implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
