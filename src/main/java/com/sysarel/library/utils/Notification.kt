/*
 * A restricted, library-group enum with the single constant INSTANCE.
 */
package com.sysarel.library.utils

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal enum class Notification {
    INSTANCE
}
