package com.brirenex.lgudaraayuofln;

import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
  @Override
  public final void a(GlideBuilder builder) {
    // Decoded bitmaps prefer ARGB_8888, four bytes per pixel.
    builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
