/*
 * Robolectric tests of the rules behind the cache service. They check that a save happens only
 * when something changed, that a saved map comes back equal from its file, that the saver, loader
 * and updater each answer a failure with an error broadcast, and that a full map drops its oldest
 * item. Each test works through the ServiceDriver helpers (bind, run, runStarted, load, record),
 * between ServiceDriver's setUp and tearDown.
 */
package com.brirenex.lgudaraayuofln;

import static com.brirenex.lgudaraayuofln.ServiceDriver.EXTRA;
import static com.brirenex.lgudaraayuofln.ServiceDriver.actions;
import static com.brirenex.lgudaraayuofln.ServiceDriver.app;
import static com.brirenex.lgudaraayuofln.ServiceDriver.cacheIntent;
import static com.brirenex.lgudaraayuofln.ServiceDriver.idle;
import static com.brirenex.lgudaraayuofln.ServiceDriver.load;
import static com.brirenex.lgudaraayuofln.ServiceDriver.nextStarted;
import static com.brirenex.lgudaraayuofln.ServiceDriver.run;
import static com.brirenex.lgudaraayuofln.ServiceDriver.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheRulesTest {
  /**
   * record listens for action names built from these prefixes, which are a worker's class name
   * plus ".broadcast.", and actions strips them back to the bare suffix.
   */
  private static final String SAVER = AudioCacheSaver.class.getName() + ".broadcast.";
  private static final String LOADER = AudioCacheLoader.class.getName() + ".broadcast.";
  private static final String UPDATER = AudioCacheUpdater.class.getName() + ".broadcast.";

  @Before
  public void setUp() {
    ServiceDriver.setUp();
  }

  @After
  public void tearDown() {
    ServiceDriver.tearDown();
  }

  @Test
  public void statusChangeStampsChangeThatLaterSaveWrites() throws Exception {
    AudioCacheService service = ServiceDriver.bind();
    service.setCurrentFile("a.cache");
    runStarted();
    // With ONLY_IF_CHANGED the save starts a saver only when the map changed since the last save,
    // so right after the load nothing is started.
    Intent save = cacheIntent("SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true);
    service.onStartCommand(save, 0, 1);
    assertNull(nextStarted());

    // The status change marks the map as changed, so the second save starts a saver that writes
    // u1's DOWNLOADED status into a.cache.
    service.setItemStatus("u1", CacheItem.Status.DOWNLOADED);
    service.onStartCommand(save, 0, 2);
    runStarted();
    assertEquals(CacheItem.Status.DOWNLOADED, load("a.cache").getStatus("u1"));

    // The save just made cleared that mark, so a third save with no change in between again starts
    // nothing.
    service.onStartCommand(save, 0, 3);
    assertNull(nextStarted());
  }

  @Test
  public void saveThenLoadBringsSameItemsBack() throws Exception {
    // The first argument bounds the item count, as the full-map test shows with 2, and there is no
    // deletion listener. u1 gets a file, existence and progress 40, while u2 gets only a status,
    // so both kinds of item are compared.
    AudioCacheMap map = new AudioCacheMap(10, null);
    map.setFilePath("u1", "f1");
    map.setItemExists("u1", true);
    map.setProgressAndStatus("u1", 40, CacheItem.Status.DOWNLOADING);
    map.setItemStatus("u2", CacheItem.Status.ERROR);
    // The saver writes whatever map is registered under the file name it is given.
    AudioCacheService.registerCache("x.cache", map);
    run(new Intent(app(), AudioCacheSaver.class).putExtra(EXTRA + "FILENAME", "x.cache"));
    // Unregistering makes load read x.cache from disk, so the map compared is a new object and not
    // the registered one.
    AudioCacheService.registerCache("x.cache", null);

    AudioCacheMap loaded = load("x.cache");

    assertNotSame(map, loaded);
    for(String key : new String[] {"u1", "u2"}) {
      CacheItem item = map.getItem(key);
      CacheItem back = loaded.getItem(key);
      assertEquals(item.fileName, back.fileName);
      assertEquals(item.status, back.status);
      assertEquals(item.progress, back.progress);
      assertEquals(item.exists, back.exists);
    }
  }

  @Test
  public void saverLoaderAndUpdaterReplyOnFailure() throws Exception {
    // Replies are kept in arrival order, so the four run calls below fix the expected order:
    // saver, missing file, bad file, updater.
    List<Intent> replies = ServiceDriver.record(SAVER + "ERROR", LOADER + "FILE_NOT_FOUND",
        LOADER + "ERROR", UPDATER + "ERROR");
    // A four-byte file that the loader cannot read as a cache, so it replies ERROR rather than
    // FILE_NOT_FOUND.
    try(OutputStream out = app().openFileOutput("bad.cache", 0)) {
      out.write(new byte[] {0, 0, 0, 1});
    }

    // No map is registered under none.cache, and the saver replies ERROR carrying that file name.
    run(new Intent(app(), AudioCacheSaver.class).putExtra(EXTRA + "FILENAME", "none.cache"));
    run(new Intent(app(), AudioCacheLoader.class).putExtra(EXTRA + "FILENAME", "none.cache"));
    run(new Intent(app(), AudioCacheLoader.class).putExtra(EXTRA + "FILENAME", "bad.cache"));
    // An updater given only a key replies ERROR carrying that key.
    run(new Intent(app(), AudioCacheUpdater.class).putExtra(EXTRA + "KEY", "u1"));
    // idle delivers the queued reply broadcasts before they are checked.
    idle();

    assertEquals(Arrays.asList("ERROR", "FILE_NOT_FOUND", "ERROR", "ERROR"), actions(replies));
    assertEquals("none.cache", replies.get(0).getStringExtra(EXTRA + "FILENAME"));
    assertEquals("bad.cache", replies.get(2).getStringExtra(EXTRA + "FILENAME"));
    assertEquals("u1", replies.get(3).getStringExtra(EXTRA + "KEY"));
  }

  @Test
  public void fullMapDropsOldestItemAndDeletesItsFile() throws Exception {
    List<String> deleted = new ArrayList<>();
    // With room for 2, adding u3 drops u1, the oldest. The listener records the key and the done
    // flag it is called with, so "u1 true" is expected.
    AudioCacheMap map = new AudioCacheMap(2, (key, path, done) -> deleted.add(key + " " + done));
    File dir = new File(map.getDirectory());
    dir.mkdirs();
    for(String key : new String[] {"u1", "u2", "u3"}) {
      // Each key gets a one-byte file in the map's own directory, so the test can see that the
      // dropped item's file is deleted and the others stay.
      Files.write(new File(dir, key).toPath(), new byte[1]);
      map.setFilePath(key, key);
      map.setItemExists(key, true);
    }
    // idle lets any deletion or callback posted to the main looper run before the checks.
    idle();

    assertFalse(map.hasItem("u1"));
    assertTrue(map.hasItem("u2") && map.hasItem("u3"));
    assertFalse(new File(dir, "u1").exists());
    assertTrue(new File(dir, "u2").exists());
    assertEquals(Arrays.asList("u1 true"), deleted);
  }
}
