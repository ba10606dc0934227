package app.dispatch3

import ads2.InitResult
import ads2.InitSuccess

/**
 * An SDK initialization callback that tells [callback] only whether initialization succeeded.
 */
class ResultMapper(private val callback: (Boolean) -> Any?) : (InitResult) -> Unit {
    override fun invoke(result: InitResult) {
        callback(result is InitSuccess)
    }
}
