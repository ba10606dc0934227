/*
 * Supplier that passes four stored floats plus two zeros to zp4. With stored values 1, 2, 3, 4,
 * kind 0 calls a(0, 0, 1, 2, 3, 4) and any other kind calls b(0, 1, 2, 0, 3, 4).
 */
package app.dispatch3;

import functions.Action;
import yads.zp4;

public final class RectSupplier implements Action {
    public final int kind;
    public final float x0;
    public final float y0;
    public final float x1;
    public final float y1;

    public RectSupplier(float f, float f2, float f3, float f4, int i) {
        this.kind = i;
        this.x0 = f;
        this.y0 = f2;
        this.x1 = f3;
        this.y1 = f4;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return zp4.a(0.0f, 0.0f, this.x0, this.y0, this.x1, this.y1);
            default:
                return zp4.b(0.0f, this.x0, this.y0, 0.0f, this.x1, this.y1);
        }
    }
}
