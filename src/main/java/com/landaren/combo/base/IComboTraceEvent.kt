package com.landaren.combo.base

/** An event for the business tracker. */
interface IComboTraceEvent
