package unnamed

interface Action<out R> : Function<R> {
    operator fun invoke(): R
}
