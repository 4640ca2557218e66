/*
 * Checks that the Glide instance built for the test application decodes with PREFER_ARGB_8888. It
 * reads Glide's private decodeFormat field through reflection.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

  @Test
  public void manifestModuleMakesGlideDecodeArgb8888() throws Exception {
    Glide glide = Glide.get(RuntimeEnvironment.getApplication());
    Field field = Glide.class.getDeclaredField("decodeFormat");
    field.setAccessible(true);
    assertEquals(DecodeFormat.PREFER_ARGB_8888, field.get(glide));
  }
}
