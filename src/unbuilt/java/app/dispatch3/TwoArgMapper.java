package app.dispatch3;

import yads.ct1;
import yads.d82;
import yads.gt1;
import yads.mt1;

// Passes the value with the captured mt1, ct1 and d82 to gt1, selected by mode.
public final class TwoArgMapper implements bb.l_2 {
    public TwoArgMapper(mt1 producer, ct1 setter, d82 extra, int mode) {
        super();
        this.mode = mode;
        this.producer = producer;
        this.setter = setter;
        this.extra = extra;

    }
  @Override
    public Object invoke(Object object) {
      int opcode = mode;
      // Mode 0 calls gt1.a and any other mode calls gt1.b. The value is passed uncast, after the
      // three captured arguments.
      if(opcode == 0){

          return gt1.a(producer, setter, extra, object);
      }
        return gt1.b(producer, setter, extra, object);
    }
    public final ct1 setter;
    public final d82 extra;
    public final int mode;
    public final mt1 producer;

}
