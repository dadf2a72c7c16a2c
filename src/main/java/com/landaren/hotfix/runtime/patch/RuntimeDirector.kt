/*
 * isRedirect answers per method index; invocationDispatch then runs that index's body with the
 * receiver and arguments and returns its result.
 */
package com.landaren.hotfix.runtime.patch

/**
 * The hot-fix hook: a method whose `m__m` field holds a director runs the director's body in
 * place of its own. Nothing installs one, so every local body runs.
 */
interface RuntimeDirector {
    fun isRedirect(index: Int): Boolean

    fun invocationDispatch(index: Int, receiver: Any?, vararg args: Any?): Any?
}
