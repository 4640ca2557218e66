package com.brirenex.lgudaraayuofln;

/**
 * Forwards a request result for one item to the outer class.
 */
final class Audioplayer_1600832648_6c8a27d22b$16 implements AudioRequest.Listener {
    final AudioItem item;
    final Audioplayer_1600832648_6c8a27d22b outer;

    Audioplayer_1600832648_6c8a27d22b$16(Audioplayer_1600832648_6c8a27d22b outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(AudioResponse response) {
        Audioplayer_1600832648_6c8a27d22b.access$3300(this.outer, item, response);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 are kept as the status message; other codes are dropped.
        if (code == -3 || code == -1) {
            outer.statusMessage = message;
        }
    }
}
