/*
 * Deletes the given paths on a background thread and passes one combined result to the callback on
 * the main thread.
 */
package com.brirenex.lgudaraayuofln;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and reports back on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
  public interface DeleteCallback {
    void onDeleteEnded(boolean success);
  }

  private final DeleteCallback callback;

  public FileDeleteTask(DeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths) {
    boolean deleted = true;
    for(String path : paths) {
      // &= still tries every path after a failure; the result is true only if all were deleted, or
      // if no paths were given.
      deleted &= new File(path).delete();
    }
    return deleted;
  }

  @Override
  protected void onPostExecute(Boolean deleted) {
    callback.onDeleteEnded(deleted);
  }
}
