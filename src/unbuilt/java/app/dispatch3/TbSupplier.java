package app.dispatch3;

import yads.a94;
import yads.tb4;
import yads.vx3;

// Returns the result of tb4.a (mode 0) or vx3.a (other modes) on the captured a94.
public final class TbSupplier implements bb.a_2 {
        public TbSupplier(a94 target, int mode) {
            super();
            this.mode = mode;
            this.target = target;
        }
       @Override
       public Object invoke() {
        // Only mode 0 uses tb4.a. Every other value uses vx3.a on the same a94.
        if(mode ==0){
           return  tb4.a(target);
        }
        return vx3.a(target);
    }

    public final a94 target;
    public final int mode;
    }
