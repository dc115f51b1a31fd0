/*
 * Stores one nullable string in a shared instance returned by getInstance.
 */
package unnamed

class Settings {
    private var value: String? = null

    companion object {
        /**
         * Created once, when the class is initialized.
         */
        private val instance = Settings()

        fun getInstance(): Settings {
            return instance
        }

    }

    fun setValue(value: String?) {
        this.value = value
    }
}
