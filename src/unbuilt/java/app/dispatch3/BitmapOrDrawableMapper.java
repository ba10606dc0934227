package app.dispatch3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import yads.ce1;
import yads.pe1;

// Maps a Bitmap (mode 0) or a Drawable (other modes) through ce1 with the captured pe1.
public final class BitmapOrDrawableMapper implements bb.l_2 {
    public BitmapOrDrawableMapper(pe1 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;

    }
 @Override
    public Object invoke(Object param) {
        int currentMode = mode;
        // Mode 0 expects a Bitmap and any other mode expects a Drawable. The cast selects the
        // ce1.a overload, so a mismatched value throws ClassCastException.
        if(currentMode == 0){
            return ce1.a(target, ((Bitmap)param));
        }

        return ce1.a(target, ((Drawable)param));
    }


    public final pe1 target;
    public final int mode;



}
