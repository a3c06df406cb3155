/*
 * Implements a suspending (Boolean) -> Boolean function that returns its argument unchanged and
 * never suspends. Each invoke creates a fresh instance that holds the argument and runs
 * invokeSuspend on it at once.
 */
package jp.zalvavo.feature.threadreader

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class MissingResponseCardSuspendLambda(
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<Boolean, Continuation<Boolean>, Any?> {
    private var argument = false
    private var label = 0

    override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> {
        val lambda = MissingResponseCardSuspendLambda(completion as Continuation<Any?>)
        // The argument is stored on the new instance, not on this one, so each call keeps its own
        // value.
        lambda.argument = value as Boolean
        return lambda
    }

    override fun invoke(
        p1: Boolean,
        p2: Continuation<Boolean>,
    ): Any? = (create(p1, p2) as MissingResponseCardSuspendLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val argument = this.argument
        if (this.label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        result.getOrThrow()
        return argument
    }
}
