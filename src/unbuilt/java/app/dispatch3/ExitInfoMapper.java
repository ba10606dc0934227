/*
 * Converts each ApplicationExitInfo passed in by handing it to oj.a and returning that result.
 */
package app.dispatch3;

import android.app.ApplicationExitInfo;

import yads.oj;

public final class ExitInfoMapper
implements functions.Function {
    @Override
    public final Object invoke(Object object) {
        return oj.a((ApplicationExitInfo)object);
    }
}
