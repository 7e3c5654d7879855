/*
 * Reads a sequence of files as one InputStream: each read pulls from the current file and, when it
 * hits end of stream, openNextFile closes it and opens the next, so at most one file is open at a
 * time.
 */
package app.assetpack.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

/** Reads the given files one after another as a single stream. */
public final class ConcatenatedFileStream extends InputStream {
  private final Enumeration<File> pendingFiles;

  private InputStream currentStream;

  /**
   * Opening the first file here makes a missing first file fail in the constructor; an empty
   * enumeration leaves the stream at end at once.
   */
  public ConcatenatedFileStream(Enumeration<File> files) throws IOException {
    this.pendingFiles = files;
    openNextFile();
  }

  @Override
  public void close() throws IOException {
    super.close();

    if (currentStream != null) {
      currentStream.close();
      currentStream = null;
    }
  }

  @Override
  public int read() throws IOException {

    // Empty files are skipped, since their -1 just triggers the next file.
    while (currentStream != null) {
      int value = currentStream.read();
      if (value != -1) {
        return value;
      }
      openNextFile();
    }
    return -1;
  }

  @Override
  public int read(byte[] buffer, int off, int len) throws IOException {
    if (currentStream == null) {
      return -1;
    }
    Objects.requireNonNull(buffer);
    if (off < 0 || len < 0 || len > buffer.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }

    while (currentStream != null) {
      int read = currentStream.read(buffer, off, len);
      if (read > 0) {
        return read;
      }
      openNextFile();
    }

    return -1;
  }

  void openNextFile() throws IOException {
    if (currentStream != null) {
      currentStream.close();
    }
    currentStream =
        pendingFiles.hasMoreElements() ? new FileInputStream(pendingFiles.nextElement()) : null;
  }
}
