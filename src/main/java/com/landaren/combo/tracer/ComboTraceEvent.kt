/*
 * Open trace event whose toString gives, for name "login", login(id=3, style=0, stage=1).
 */
package com.landaren.combo.tracer

import com.landaren.combo.base.IComboTraceEvent

open class ComboTraceEvent(val id: Int, val name: String, val style: Int, val stage: Int) : IComboTraceEvent {
    override fun toString() = "$name(id=$id, style=$style, stage=$stage)"
}
