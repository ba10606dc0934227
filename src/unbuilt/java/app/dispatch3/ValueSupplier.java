package app.dispatch3;

import yads.sg5;
import yads.ym;

// Supplies ym.a (mode 0) or ym.b (other modes) of the captured int.
public final class ValueSupplier implements sg5 {
    public ValueSupplier(int value, int mode) {
        super();
        this.mode = mode;
        this.value = value;
    }
      @Override
       public Object get() {
        // Nothing is cached, so each get calls again with the captured int.
        int currentMode = this.mode;
        int currentValue = this.value;

        // Mode 0 calls ym.a and every other value calls ym.b.
        if(currentMode==0){
          return ym.a(currentValue);
        }
        return ym.b(currentValue);
    }

     public final int mode;
     public final int value;
}
