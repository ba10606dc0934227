// SDK-only cases and members cut from app.dispatch3.ConfigTask (built at src/main/java/app/dispatch3/ConfigTask.kt); not compiled.
import android.view.View
import yads.d82
import yads.ly0
import yads.md4
import yads.nw
import yads.px0
import yads.z72
import yads.zy0
    /**
     * The arguments are stored in kind 1's slot order: adInfo first, layout second, events third,
     * owner fourth, metrics fifth and view sixth.
     */
    constructor(owner: zy0, adInfo: nw, view: View, layout: ly0, events: z72, metrics: md4) : this(
        adInfo,
        layout,
        events,
        owner,
        metrics,
        view,
        1,
    )
            /**
             * Kind 0 passes all six slots to zy0.a in their stored order.
             */
            0 -> zy0.a(first as List<*>, second as d82, third as String, fourth as zy0, fifth as px0, sixth as View)
            /**
             * Kind 1 reads the slots back in the constructor's argument order.
             */
            1 -> zy0.a(fourth as zy0, first as nw, sixth as View, second as ly0, third as z72, fifth as md4)
