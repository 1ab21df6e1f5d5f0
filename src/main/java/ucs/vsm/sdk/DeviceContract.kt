/*
 * Declares lookups between device command, parameter, subcommand and enum names and their numeric
 * ids, plus an epoch start value.
 */
package ucs.vsm.sdk

interface DeviceContract {
    @Throws(InterruptedException::class)
    fun getCommandId(commandName : String) : Int
    fun getCommandParameterName(parameterId : Int) : String
    @Throws(InterruptedException::class)
    fun getCommandParameterId(commandName : String, parameterName : String) : Int
    fun getSubCommandKlass(subcommandId : Int) : String
    @Throws(InterruptedException::class)
    fun <T : Enum<T>> getEnumValueId(value : T) : Int
    val beginOfEpoch: Long
}
