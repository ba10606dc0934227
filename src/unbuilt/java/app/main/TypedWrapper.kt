/*
 * Wraps two untyped slots, payload and helper, whose meaning depends on the constructor used, and
 * records a kind number. Each interface method casts the slots to its own types. The roles include
 * a parameter list printed as "Name{k=v, ...}", a dependency query against the work database,
 * tasks chained through an atomic reference, window insets reduced across children and a lazily
 * shared instance. A method called on an instance built for a different role fails at its cast.
 */
package app.main

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.google.common.util.concurrent.ListenableFuture
import d0.b1_2
import d0.c1_2
import d0.d0_2
import d0.d1_2
import d0.e1_2
import d0.k1_2
import d0.n1_2
import d0.p_2
import app.session.q3_2
import app.dispatch3.z1_2
import java.io.Serializable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import app.main.b_2
import w5.e0_2
import w5.f0_2
import w5.l0_2
import w5.o0_2
import w5.v0_2
import w5.w0_2
import w5.x0_2
import w5.y_2
import app.core.a0_2
import app.core.z_2

class TypedWrapper : qb.f_2, e4.a_2, p_2, a0_2 {

    /**
     * Kind is fixed at construction, and only toString branches on it; the other methods depend on
     * the slot types alone.
     */
    val kind: Int
    var payload: Any? = null
    var helper: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Only kinds 9 and 11 fill the slots here, and any other kind leaves both null.
        when (kind) {
            9 -> {
                payload = AtomicReference<Any?>(o0_2.d)
                helper = n2.b_2(10, false)
            }

            11 -> {
                payload = AtomicInteger()
                helper = AtomicInteger()
            }
        }
    }

    /**
     * Takes the same three values as the next constructor in a different order; the order of the
     * arguments decides which slot each value lands in.
     */
    constructor(payload: Any?, kind: Int, helper: Any?) {
        this.kind = kind
        this.payload = payload
        this.helper = helper
    }

    constructor(helper: Any?, payload: Serializable?, kind: Int) {
        this.kind = kind
        this.helper = helper
        this.payload = payload
    }

    constructor(queue: n2.b_2?) {
        kind = 6
        helper = queue
    }

    /**
     * Kind 1: the class name of target prefixes toString, and addParam fills the list.
     */
    constructor(target: Any?) {
        kind = 1
        helper = target
        payload = ArrayList<String>()
    }

    /**
     * Kind 0: the database is queried by getDependentWorkIds.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        payload = database
        helper = b_2(database, 0)
    }

    constructor(context: Context) {
        kind = 7
        payload = u4.f_2(context, h4.f_2.b)
        // Lazily created process-wide instance
        helper = synchronized(u4.e_2::class.java) {
            // The check and the creation run under the class lock, so concurrent constructors
            // create at most one shared instance.
            if (u4.e_2.g == null) {
                u4.e_2.g = u4.e_2(context.applicationContext)
            }
            u4.e_2.g
        }
    }

    /**
     * Kind 8: the Rect is scratch space reused by every inset pass.
     */
    constructor(container: w1.k_2) {
        kind = 8
        helper = container
        payload = Rect()
    }

    override fun a(): h5.p_2 {
        val task = (payload as u4.f_2).a()
        return task.f(h5.i.a, n7.c_2(11, this))
    }

    /**
     * Applies the insets to the view first and returns them unchanged if they come back consumed.
     * Otherwise it starts from the view's values and takes the minimum per side across the
     * children. For example, a view with top 80 and children reporting 80 and 0 yields top 0.
     */
    override fun b(view: View, insets: n1_2): n1_2 {
        var compatInsets = insets
        val container: ViewGroup = helper as w1.k_2
        val platformInsets: WindowInsets? = compatInsets.a()
        if (platformInsets != null) {
            val applied = d0_2.b(view, platformInsets)
            if (applied != platformInsets) {
                compatInsets = n1_2.b(applied, view)
            }
        }
        val impl: k1_2 = compatInsets.a
        if (impl.l()) {
            return compatInsets
        }
        val rect = payload as Rect
        rect.left = impl.j().a
        rect.top = impl.j().b
        rect.right = impl.j().c
        rect.bottom = impl.j().d
        // Keep only the smallest inset any child reports on each side
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val child = container.getChildAt(i)
            // Each child receives the parent's insets, not the previous child's result.
            val childPlatform: WindowInsets? = compatInsets.a()
            var childInsets = compatInsets
            if (childPlatform != null) {
                val dispatched = d0_2.a(child, childPlatform)
                if (dispatched != childPlatform) {
                    childInsets = n1_2.b(dispatched, child)
                }
            }
            val childImpl: k1_2 = childInsets.a
            rect.left = Math.min(childImpl.j().a, rect.left)
            rect.top = Math.min(childImpl.j().b, rect.top)
            rect.right = Math.min(childImpl.j().c, rect.right)
            rect.bottom = Math.min(childImpl.j().d, rect.bottom)
        }
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        val sdk = Build.VERSION.SDK_INT
        // Chooses the insets builder by SDK level: 30 and up, 29, and all older levels.
        val builder: e1_2 = if (sdk >= 30) {
            d1_2(compatInsets)
        } else if (sdk >= 29) {
            c1_2(compatInsets)
        } else {
            b1_2(compatInsets)
        }
        builder.d(x.c_2.a(left, top, right, bottom))
        return builder.b()
    }

    override suspend fun g(collector: qb.g_2) {
        val upstream = payload as hc.c_2
        val wrapper = qb.p_2(helper as g8.c_2, collector)
        try {
            upstream.g(wrapper)
        } catch (a: rb.a_2) {
            // Only an abort raised by our own collector ends the collection quietly
            if (a.c !== wrapper) {
                throw a
            }
        }
    }

    override fun j(): rc.a_2 {
        val application = (payload as f8.c_2).c as Application
        val component = (helper as z_2).j() as x4.g_2
        return rc.a_2(application, component)
    }

    /**
     * The value comes first and the name second, so addParam(5, "id") stores "id=5".
     */
    fun addParam(coordinate: Any?, args: String) {
        val value = "$args=${coordinate.toString()}"
        val list1 = payload as ArrayList<String?>
        list1.add(value)
    }

    /**
     * A null id binds SQL NULL to the parameter. The cursor and statement are released in finally
     * even if reading throws, and no matching rows gives an empty list.
     */
    fun getDependentWorkIds(id: String?): ArrayList<String?> {
        val runnable: WorkDatabase = payload as WorkDatabase_Impl

        val method = j1.j_2.e(
            1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (id == null) {
            method.h(1)
        } else {
            method.i(1, id)
        }

        runnable.b()
        val cursor: Cursor = runnable.i(method)
        try {
            val result: ArrayList<String?> = ArrayList<String?>(cursor.count)

            while (cursor.moveToNext()) {
                result.add(cursor.getString(0))
            }

            return result
        } finally {
            cursor.close()
            method.z()
        }
    }

    /**
     * Swaps a fresh placeholder into the payload reference and gets back the previous operation,
     * so calls run one after another in call order. This requires the kind-9 payload, whose
     * reference starts at o0_2.d.
     */
    fun enqueueTask(callable: y_2, executor: Executor): ListenableFuture {
        val taskExecutor = f0_2(e0_2.NOT_RUN)
        taskExecutor.d = executor
        taskExecutor.c = this

        val callableTask = q3_2(taskExecutor, 13, callable)

        val parameters = v0_2()
        val previousOperation = (payload as AtomicReference<Any?>)
            .getAndSet(parameters) as ListenableFuture

        val toExecute = x0_2()
        toExecute.k = w0_2(toExecute, callableTask)
        // The new task only starts once the previous one has finished
        previousOperation.addListener(toExecute, taskExecutor)

        val future = l0_2.e(toExecute)

        // The same handler is registered on both the returned future and the queued task, so it
        // runs on either completion.
        val handler = l9.b_2(toExecute, parameters, previousOperation, future, taskExecutor, 2)

        future.addListener(handler, w5.d0_2.INSTANCE)
        toExecute.addListener(handler, w5.d0_2.INSTANCE)

        return future
    }

    /**
     * With helper class Foo and params "a=1" and "b=2", kind 1 gives "Foo{a=1, b=2}", and an empty
     * list gives "Foo{}".
     */
    override fun toString(): String {
        return when (kind) {
            1 -> {
                val builder = StringBuilder(100)

                builder.append(helper!!.javaClass.simpleName)
                builder.append('{')

                val param = payload as ArrayList<*>
                var i = 0
                val size = param.size

                while (i < size) {
                    builder.append(param[i] as String)
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                    i++
                }
                builder.append('}')
                builder.toString()
            }

            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun create(type: k8.d_2, mode: k8.g_2): TypedWrapper? {
            // A type other than DEFINED_BY_JAVASCRIPT builds a kind-2 wrapper with type in helper
            // and mode in payload; otherwise the error is logged and null is returned.
            if (type != k8.d_2.DEFINED_BY_JAVASCRIPT) {
                return TypedWrapper(type, mode, 2)
            }
            z1_2.e("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript")
            return null
        }
    }
}
