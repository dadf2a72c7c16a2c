package com.landaren.astrolabe.block_plugin

/** Which native stacks a block report dumps. */
enum class DumpThreadType { NO, MAIN, ALL_THREAD }
