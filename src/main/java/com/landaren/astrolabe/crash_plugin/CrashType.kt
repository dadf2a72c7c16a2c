/*
 * Lists the crash kinds; a report stores the name in crash_type, and start() reads it back with
 * valueOf.
 */
package com.landaren.astrolabe.crash_plugin

enum class CrashType { JAVA }
