/*
 * Glide module that asks Glide to prefer ARGB_8888 decoding, keeping full colour and alpha at four
 * bytes per pixel; it registers no extra components.
 */
package com.brirenex.lgudaraayuofln;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
  @Override
  public final void applyOptions(Context context, GlideBuilder builder) {
    builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
