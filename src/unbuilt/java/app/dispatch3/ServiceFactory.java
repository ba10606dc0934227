// SDK-only cases and members cut from app.dispatch3.ServiceFactory (built at src/main/java/app/dispatch3/ServiceFactory.java); not compiled.
import yads.wx;
import yads.wx2;
import yads.xh1;
import yads.xj0;
import yads.xy2;
import yads.yg;
import yads.yx2;
import yads.zg;
import yads.zl4;
import yads.zr2;
import yads.zy2;
                /**
                 * Each case returns the result of one no-argument static call, and this switch
                 * stores nothing, so the call runs again each time that case is chosen.
                 */
                case 12: {
                    return zy2.c();
                }
                /**
                 * Cases 11 and 12 reach two methods of zy2, as cases 3 and 4 do for xj0, so a
                 * number selects a method rather than a class.
                 */
                case 11: {
                    return zy2.b();
                }
                case 10: {
                    return zr2.a();
                }
                case 9: {
                    return zl4.a();
                }
                case 8: {
                    return zg.a();
                }
                case 7: {
                    return yx2.A();
                }
                case 6: {
                    return yg.a();
                }
                case 5: {
                    return xy2.b();
                }
                case 4: {
                    return xj0.b();
                }
                case 3: {
                    return xj0.a();
                }
                case 2: {
                    return xh1.a();
                }
                case 1: {
                    return wx2.a();
                }
                /**
                 * Cases run from 12 down to 0, but a switch matches by value, so this order does
                 * not change which case runs.
                 */
                case 0: {
                    return wx.a();
                }
