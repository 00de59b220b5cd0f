/*
 * Hands out one shared BusLiveData per string key, created on first request under a lock.
 * typedEvent casts that same instance, so every user of a key must agree on its value type.
 */
package bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** One LiveData per key. Not sticky: an observer gets only values set after it registered. */
object LiveDataBus {
    private val bus = HashMap<String, BusLiveData<Any>>()

    fun event(key: String): BusLiveData<Any> = synchronized(bus) { bus.getOrPut(key) { BusLiveData() } }

    fun get(key: String): BusLiveData<Any> = event(key)

    @Suppress("UNCHECKED_CAST")
    fun <T> typedEvent(key: String, type: Class<T>): BusLiveData<T> = event(key) as BusLiveData<T>

    class BusLiveData<T> : MutableLiveData<T>() {
        private var version = 0

        // postValue later calls setValue on the main thread, so posted values also raise version.
        fun post(value: T) = postValue(value)

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            val start = version
            // LiveData's replay of the held value on start fails this test. For example, version
            // is 3 at registration, and the next setValue makes it 4 and passes.
            super.observe(owner) { if (version > start) observer.onChanged(it) }
        }
    }
}
