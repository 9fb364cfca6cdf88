/*
 * Holds one function-call argument as a typed case; MapValue and ListValue hold star-projected
 * collections whose entry types go unchecked.
 */
package com.google.mlkit.genai.common

public sealed class FunctionArgValue {
  public data class StringValue(val value: String) : FunctionArgValue() {}
  public data class IntValue(val value: Int) : FunctionArgValue() {}
  public data class LongValue(val value: Long) : FunctionArgValue() {}
  public data class DoubleValue(val value: Double) : FunctionArgValue() {}
  public data class BoolValue(val value: Boolean) : FunctionArgValue() {}
  public data class MapValue(val map: LinkedHashMap<*, *>) : FunctionArgValue() {}
  public data class ListValue(val values: ArrayList<*>) : FunctionArgValue() {}
}
