package com.torvinor.support.basewebview.h5log

/** The kind of SDK web view a page runs in. */
enum class WebviewType {
    NOTICE
}
