package com.google.android.gms.internal.mlkit_genai_prompt

/** Marks that the telemetry of the process has been set up; made once, under [lock]. */
class SharedInstance {
  companion object {
    @JvmField @Volatile var instance: SharedInstance? = null
    @JvmField val lock = Any()
  }
}
