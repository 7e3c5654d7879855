/*
 * Accepts file names made of the prefix, a hyphen, anything, then .apk; with prefix base,
 * base-x.apk passes but base.apk does not.
 */
package app.assetpack.internal;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkNameFilter implements FilenameFilter {
  public final String prefix;

  public ApkNameFilter(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public boolean accept(File file, String name) {
    return name.startsWith(prefix + "-") && name.endsWith(".apk");
  }
}
