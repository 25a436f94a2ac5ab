package util.filelock;

import java.io.File;

/**
 * A type of task that can be run on a file by FileLocker.
 */
public interface FileTask {

    /**
     * Runs the task on the given file.
     * 
     * @param f
     *            the locked file
     * @param fileExistsResult
     *            value passed through from FileLocker
     * @return the task's result
     */
    boolean apply( File f, int fileExistsResult );

}
