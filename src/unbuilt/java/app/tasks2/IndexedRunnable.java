// IndexedRunnable modes 1, 2 and else (yads, AppMetrica internals), cut from app/tasks2/IndexedRunnable.java; not compiled.
import io.appmetrica.analytics.impl.Ha;
import yads.cv4;
import yads.go_2;
    // Only 0, 1 and 2 pick specific calls. Every other value, including negatives, takes the last
    // branch. A target of the wrong type throws ClassCastException when run, not when constructed.
        if(currentMode != 0) {
            if(currentMode != 1) {
                if(currentMode != 2) {
                    Ha.a(((Ha)target), argument);
                }
                else {
                    ((go_2)target).a(argument);
                }
            }
            else {
                ((cv4)target).a(argument);
            }
        }
        else {
        }
