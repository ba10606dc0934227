package app.dispatch3;

import yads.q40;
import yads.u32;
import yads.vp4;

// Passes two strings with the captured vp4 to q40 (mode 0) or u32 (other modes).
public final class StringPairMapper implements bb.p_2 {
 public StringPairMapper(vp4 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;


    }
    @Override
    public Object invoke(Object p1, Object o) {
        // Both arguments are cast before the mode check, so a non-String throws in every mode.
        // Null passes the cast.
        String first = (String) p1;
        String second = (String) o;
        if(mode == 0){
             return q40.a(target, first, second);
        }

        return u32.a(target, first, second);
    }

    public final int mode;
    public final vp4 target;
}
