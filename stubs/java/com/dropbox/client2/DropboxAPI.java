/*
 * Stand-in for the Dropbox Core API SDK's client, which no registry here serves, and for its
 * server: the user's Dropbox is the folder on this machine that the system property dropbox.root
 * names.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

  public static final String ROOT_PROPERTY = "dropbox.root";

  private final SESS_T session;

  public DropboxAPI(SESS_T session) {
    this.session = session;
  }

  public SESS_T getSession() {
    return session;
  }

  /** With list set, a folder's entry holds at most fileLimit of its children, sorted by name. */
  public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
      throws DropboxException {
    // hash and rev are ignored in this stub, whereas the SDK sends both with the request to
    // Dropbox.
    File file = locate(path);
    Entry entry = new Entry(path, file);
    if (list && entry.isDir) {
      File[] children = file.listFiles();
      Arrays.sort(children);
      entry.contents = new ArrayList<Entry>();
      String prefix = path.endsWith("/") ? path : path + "/";
      for (int i = 0; i < children.length && i < fileLimit; i++) {
        entry.contents.add(new Entry(prefix + children[i].getName(), children[i]));
      }
    }
    return entry;
  }

  public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
    try {
      // rev is ignored here; the SDK fetches that revision of the file.
      return new DropboxInputStream(new FileInputStream(locate(path)));
    } catch (IOException e) {
      throw new DropboxException(e.getMessage());
    }
  }

  private File locate(String path) throws DropboxException {
    if (session.getOAuth2AccessToken() == null) {
      throw new DropboxException("not signed in");
    }
    File file = new File(System.getProperty(ROOT_PROPERTY), path);
    if (!file.exists()) {
      throw new DropboxException("no such path: " + path);
    }
    return file;
  }

  public static class Entry {
    public boolean isDir;
    public String path;
    public List<Entry> contents;

    Entry(String path, File file) {
      this.path = path;
      this.isDir = file.isDirectory();
    }

    public String fileName() {
      return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The root is its own parent. */
    public String parentPath() {
      int slash = path.lastIndexOf('/');
      return slash <= 0 ? "/" : path.substring(0, slash);
    }
  }

  public static class DropboxInputStream extends FilterInputStream {

    DropboxInputStream(InputStream in) {
      super(in);
    }
  }
}
