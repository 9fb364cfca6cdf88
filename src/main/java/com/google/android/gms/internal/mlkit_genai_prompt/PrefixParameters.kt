/*
 * Pairs untyped prefix messages with optional descriptors to write to and read from.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.os.ParcelFileDescriptor

data class PrefixParameters(
  val prefixMessages: List<*>,
  val fileDescriptorToWrite: ParcelFileDescriptor?,
  val fileDescriptorToRead: ParcelFileDescriptor?,
)
