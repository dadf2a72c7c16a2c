package com.landaren.combo.interf

/** A screen action's result sink. */
interface INormalCallback
