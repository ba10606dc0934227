// SDK-only cases and members cut from app.dispatch3.PingTask (built at src/main/java/app/dispatch3/PingTask.kt); not compiled.
import yads.d82
import yads.iy0
import yads.px0
import yads.xy0
import yads.zy0
            /**
             * Casts each stored field back to the type the constructor took and passes ord through
             * unchanged.
             */
            0 -> return xy0.a(
                node as iy0,
                items as d82,
                store as kotlin.jvm.internal.s_2,
                scope as zy0,
                holder as px0,
                ord,
            )

    constructor(node: iy0, items: d82, store: kotlin.jvm.internal.s_2, scope: zy0, holder: px0, ord: Int) {
        // Fixing id at 0 makes this instance take the branch that forwards these six fields.
        id = 0
        this.node = node
        this.items = items
        this.store = store
        this.scope = scope
        this.holder = holder
        this.ord = ord
    }
