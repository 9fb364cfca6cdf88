package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.genai.schema.guided.GenerableProvider
import java.util.LinkedHashMap
import java.util.ServiceLoader

/** Supplies either the generable providers found by the service loader or the application context. */
class ServiceProviderFactory(private val classId: Int) :
  () -> Any? {
  /**
   * Id 0 yields the provider map; every other id, not only 1, yields the ML Kit application
   * context.
   */
  override fun invoke(): Any? =
    when (classId) {
      // SERVICES_FACTORY = ServiceProviderFactory(0)
      0 -> {
        val loader = ServiceLoader.load(GenerableProvider::class.java, zzaac::class.java.classLoader)
        val providers = LinkedHashMap<Any, GenerableProvider>()
        val iterator = loader.iterator()
        // The map is only ever returned empty, because finding even one provider ends in a
        // ClassCastException.
        if (iterator.hasNext()) {
          // A loaded provider cannot be cast to the type the map is keyed by.
          iterator.next()
          throw ClassCastException()
        }
        providers
      }
      // APPLICATION_CONTEXT_FACTORY = ServiceProviderFactory(1)
      else ->
        MlKitContext.getInstance().applicationContext
    }

  companion object {
    @JvmField val SERVICES_FACTORY = ServiceProviderFactory(0)
    @JvmField val APPLICATION_CONTEXT_FACTORY = ServiceProviderFactory(1)
  }
}
