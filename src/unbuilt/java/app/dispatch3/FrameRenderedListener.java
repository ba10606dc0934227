/*
 * MediaCodec frame-rendered listener that forwards each callback, with the argument captured at
 * construction, to the target: selector 0 treats the target as bh5 and any other value treats it
 * as zm.
 */
package app.dispatch3;

import android.media.MediaCodec;

import yads.bh5;
import yads.vk3;
import yads.xj3;
import yads.yj3;
import yads.zm;

public final class FrameRenderedListener implements MediaCodec.OnFrameRenderedListener {
    public final xj3 argument;
    public final yj3 target;
    public final int selector;
    /**
     * The target must really be the bh5 or zm that the selector implies, or onFrameRendered throws
     * ClassCastException; argument is taken as vk3 and stored as xj3.
     */
    public FrameRenderedListener(yj3 target, vk3 argument, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onFrameRendered(
            final MediaCodec codec, final long ptsUs, final long renderTimeNs) {
        switch (selector) {
            case 0: ((bh5)target).a(argument, codec, ptsUs, renderTimeNs); return;
            default: ((zm)target).a(argument, codec, ptsUs, renderTimeNs); return;
        }
    }
}
