/*
 * Stand-in for the Answers analytics service, which no registry here serves: it keeps the custom
 * events it is given, with their attributes, in memory instead of sending them anywhere.
 */
package com.crashlytics.android.answers

class CustomEvent(val eventName: String) {
    val customAttributes = LinkedHashMap<String, Any>()

    fun putCustomAttribute(key: String, value: String): CustomEvent {
        customAttributes[key] = value
        return this
    }

    fun putCustomAttribute(key: String, value: Number): CustomEvent {
        customAttributes[key] = value
        return this
    }
}

class Answers private constructor() {
    val events = ArrayList<CustomEvent>()

    fun logCustom(event: CustomEvent) {
        synchronized(events) { events.add(event) }
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}
