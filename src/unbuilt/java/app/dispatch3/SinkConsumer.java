package app.dispatch3;

import yads.bq0;
import yads.cm3;
import yads.nf;
import yads.pf;
import yads.ue3;

// Forwards a pf value to bq0 together with the captured nf and cm3, selected by mode.
public final class SinkConsumer implements ue3 {
    public SinkConsumer(nf target, cm3 argument, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.argument = argument;

    }
@Override
    public void invoke(Object p0) {
       // Mode 0 calls bq0.a and any other mode calls bq0.b. A p0 that is not a pf throws
       // ClassCastException.
       int currentMode = mode;
       if(currentMode == 0){
           bq0.a(target, argument, ((pf)p0));
       }else{
           bq0.b(target, argument, ((pf)p0));
       }
   }
 public final int mode;
  public final cm3 argument;
    public final nf target;
}
