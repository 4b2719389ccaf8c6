package unnamed

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PropertyDelegates {
    /**
     * A delegate implementation for [ObservableProperty].
     */
    private class ObservableDelegate<T>(
        private val onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit,
        initialValue: T
    ) : ObservableProperty<T>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
            onChange(property, oldValue, newValue)
        }
    }

    /**
     * A delegate implementation for [ObservableProperty].
     */
    private class VetoableDelegate<T>(
        private val onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Boolean,
        initialValue: T
    ) : ObservableProperty<T>(initialValue) {
        override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean =
            onChange(property, oldValue, newValue)
    }

    /**
     * Returns a [ReadWriteProperty] delegate that uses the specified functions [onChange] to handle changes to the property value.
     * The value of the property can be intercepted before assignment.
     *
     * The value of the property can be vetoed by returning `false` from the [onChange] callback.
     * Thus, in contrast to [observable], the value of the property can be intercepted before assignment.
     *
     * @param initialValue the initial value of the property.
     * @param onChange the callback which is called before a change to the property value is attempted.
     * The value of the property hasn't been changed yet, when this callback is invoked.
     * If the callback returns `true` the value of the property is being set to the new value,
     * and if the callback returns `false` the new value is discarded and the property remains its old value.
     */
    fun <T> vetoable(
        initialValue: T,
        onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Boolean
    ): ReadWriteProperty<Any?, T> =
        VetoableDelegate(onChange, initialValue)

    /**
     * Returns a [ReadWriteProperty] delegate that uses the specified functions [onChange] to handle changes to the property value.
     *
     * @param initialValue the initial value of the property.
     * @param onChange the callback which is called after the change of the property is made.
     *   The value of the property has already been changed when this callback is invoked.
     */
    fun <T> observable(
        initialValue: T,
        onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit
    ): ReadWriteProperty<Any?, T> =
        ObservableDelegate(onChange, initialValue)

    /**
     * Returns a [ReadWriteProperty] delegate for a property that has no initial value.
     */
    fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullDelegate()
}
