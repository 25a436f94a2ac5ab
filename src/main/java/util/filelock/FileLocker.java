package util.filelock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLocker {

	/**
	 * Only allow one locked operation at a time
	 */
	public static final Object lockObject = new Object();

	public static FileLock lockFile(String fileName) {
		FileChannel outChannel = null;
		try {
			outChannel = new RandomAccessFile(fileName, "rw").getChannel();
			return outChannel.lock();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (outChannel != null) {
			try {
				outChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Operate on the file under exclusive access.
	 * 
	 * @param f
	 *            the file to lock
	 * @param t
	 *            the task to run on the file
	 * @param whetherDirExists
	 *            this will be passed to the task
	 * @return the task's result; false when the file is missing, cannot be locked or the task
	 *         throws
	 */
	public boolean runLocked(File f, FileTask t,int whetherDirExists) {
		if (!f.exists()) {
			return false;
		}
		synchronized (lockObject) {
			FileLock fl = lockFile(f.getAbsolutePath());

			if (fl != null) {
				try {
					return t.apply(f,whetherDirExists);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						fl.release();
						fl.channel().close();
					} catch (Throwable tt) {
						tt.printStackTrace();
					}
				}
			}
		}
		return false;
	}

}
