/*
 * Setup for the attribution reporter. Builder copies an existing config's providers, appends more,
 * and builds a new config with the same context, leaving the original unchanged.
 */
package com.landaren.aerial.core

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider

/** The attribution reporter's setup: the app's context and the providers of the params each report carries. */
class AerialConfig(val context: Context, val providers: List<IExtraParamProvider> = emptyList()) {

    class Builder(private val config: AerialConfig) {
        /**
         * A mutable copy, so the original config's list is never modified.
         */
        private val providers = config.providers.toMutableList()

        fun addExtraParamProvider(provider: IExtraParamProvider) = apply { providers.add(provider) }

        fun build() = AerialConfig(config.context, providers)
    }
}
