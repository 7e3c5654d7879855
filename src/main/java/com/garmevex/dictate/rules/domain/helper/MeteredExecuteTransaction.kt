/*
 * Runs a Realm transaction inside a Firebase Performance trace named after the calling class and
 * method. The name comes from the current thread's stack, with "Realm transaction" used when the
 * stack is too short.
 */
package com.garmevex.dictate.rules.domain.helper

import com.google.firebase.perf.FirebasePerformance
import io.realm.Realm

fun Realm.executeMeteredTransaction(transaction: (Realm) -> Unit) {
    val currentClassAndMethodNames = getCurrentClassAndMethodNames()
    val performance = FirebasePerformance.getInstance()
    val trace = performance.newTrace(currentClassAndMethodNames)

    trace.start()
    executeTransaction {
        transaction(it)
    }
    trace.stop()
}

fun getCurrentClassAndMethodNames(): String {
    val trace = Thread.currentThread().stackTrace
    val elements: Array<String>?
    if (trace.size >= 4) {
        // The name depends on the frame at fixed index 3, so moving this call deeper or shallower
        // changes which method gets named.
        val element = trace.get(3)
        val className = element.className
        // A frame class "com.x.Foo" becomes "Foo"; a class in the default package has no dot, so
        // lastIndexOf gives -1 and the full name is kept.
        val simpleClassName = className.substring(className.lastIndexOf('.') + 1, className.length)
        val methodName = element.methodName
        elements = arrayOf(simpleClassName, methodName)
    } else {
        elements = null
    }
    return if (elements != null) "${elements[0]}.${elements[1]}" else "Realm transaction"
}
