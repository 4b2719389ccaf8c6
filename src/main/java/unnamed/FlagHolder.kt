package unnamed

object FlagHolder {
    private var flag: Boolean = false

    /**
     * Set the holder flag.
     *
     * @param value new flag state
     */
    fun setFlag(value: Boolean) {
        this.flag = value
    }

    /**
     * Read the current flag state.
     *
     * @return true when flag is enabled, false otherwise
     */
    fun isFlag(): Boolean {
        return flag
    }
}
