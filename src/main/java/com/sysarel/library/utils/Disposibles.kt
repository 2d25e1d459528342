/*
 * Lets an RxJava Disposable be added to a CompositeDisposable with infix syntax.
 */
package com.sysarel.library.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun Disposable.into(disposables: CompositeDisposable) = disposables.add(this)
