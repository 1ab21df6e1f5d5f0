package ucs.vsm.sdk.commands

class CommandList<out T : IdentifiedByName>(commands: List<T>) :
    List<T> by commands {

    init {
        // Runs on every construction; duplicate names throw IllegalArgumentException.
        checkNamesAreUnique(commands)
    }

    companion object {
        // Names are compared after trimming; the first original name of each duplicate group is reported
        private fun <T : IdentifiedByName> checkNamesAreUnique(commands: List<T>) {
            // E.g. names "a", " a", "b" group as "a" and report 'a'.
            val duplicates = commands.groupBy { it.name.trim() }.filter { it.value.size > 1 }.map { it.value.first().name }
            // The quotes wrap the whole joined list, e.g. 'a, b', not each name.
            require(duplicates.isEmpty()) { "The list has few object with the same name: ${duplicates.joinToString(", ", "'", "'")}." }
        }
    }
}
