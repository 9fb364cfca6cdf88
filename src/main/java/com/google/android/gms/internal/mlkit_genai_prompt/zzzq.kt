/*
 * Selects its behaviour by the constructor's classId: zza() builds a disconnect error,
 * zza(JSONObject) parses one of two cache metadata shapes, and apply casts input to a byte array.
 * The companion holds shared instances for fixed ids, one of them created lazily, plus static
 * helpers. The main helper turns prompt prefix messages into a stable key by hashing a
 * length-prefixed text of system instructions, tools and static texts, always in that order.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.ComponentName
import android.content.Context
import androidx.startup.StartupException
import com.google.android.datatransport.Transformer
import com.google.mlkit.genai.common.GenAiException
import java.security.MessageDigest
import java.time.Duration
import java.util.Locale
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

class zzzq(private val classId: Int) : zzze, zzawx, Transformer<Any, Any>,
    zzmu, zzel {

  companion object {
    @JvmField var `zza$1`: zzzq? = null
    @JvmField val `zza$2` = zzzq(2)
    @JvmField val `zza$3` = zzzq(3)
    @JvmField val zza = zzzq(0)
    @JvmField val `zza$4` = zzzq(7)
    @JvmField val `zza$5` = zzzq(8)
    @JvmField val `zza$6` = zzzq(9)
    @JvmField val `zza$7` = zzzq(12)
    @JvmField val `zza$8` = zzzq(13)
    @JvmField val `zza$9` = zzzq(14)

    /**
     * Synchronized so that concurrent first calls create only one id-1 instance.
     */
    @JvmStatic
    @Synchronized
    fun zza_4() {
      if (`zza$1` == null) {
        `zza$1` = zzzq(1)
      }
    }

    @JvmStatic
    fun zza_3(): Context = zzabx.zzn.value

    @JvmStatic
    fun zzb(prefixMessages: List<zzhp>): String {
      if (prefixMessages.isEmpty()) {
        return ""
      }

      // Phase 1: Collect all required fields and identify the fast-path scenario.
      if (prefixMessages.size == 1 &&
          prefixMessages[0].zza == 0 &&
          prefixMessages[0].zzg == 0) {
        return prefixMessages[0].zzb ?: ""
      }

      val toolsToSerialize = mutableListOf<zzjo>()
      val systemInstructions = mutableListOf<String>()
      val staticTexts = mutableListOf<String>()

      // Messages with zzg 8 add tools; messages with zzg 0 add system text when zza is 2 and
      // static text when zza is 0; everything else, and empty text, is ignored.
      for (msg in prefixMessages) {
        val content = msg.zzg
        val role = msg.zza
        val text = msg.zzb

        if (content == 8) {
          msg.zzf?.zzb?.let { toolsToSerialize.addAll(it as Collection<zzjo>) }
        } else if (role == 2 && content == 0) {
          if (!text.isNullOrEmpty()) systemInstructions.add(text)
        } else if (role == 0 && content == 0) {
          if (!text.isNullOrEmpty()) staticTexts.add(text)
        }
      }

      val joinedSystemInstructions = systemInstructions.joinToString("\n")
      val joinedStaticTexts = staticTexts.joinToString("\n")

      // A list holding only ignored messages yields an empty string rather than a hash.
      if (toolsToSerialize.isEmpty() &&
          joinedSystemInstructions.isEmpty() &&
          joinedStaticTexts.isEmpty()) {
        return ""
      }

      // Phase 2: Serialize the collected parts into a single StringBuilder.
      val tlv = StringBuilder()

      // Each section is written as label, length, colon and text, so section boundaries are
      // unambiguous: system text "ab" becomes "sys=2:ab\n". Lengths count UTF-16 chars, not bytes.
      if (joinedSystemInstructions.isNotEmpty()) {
        tlv
          .append("sys=")
          .apply { zzd(this, joinedSystemInstructions) }
          .append('\n')
      }

      if (toolsToSerialize.isNotEmpty()) {
        val sortedTools = toolsToSerialize.sortedWith(zzaal(2))
        tlv.append("tools=[")
        val toolIterator = sortedTools.iterator()
        if (toolIterator.hasNext()) {
          toolIterator.next()
          tlv.append("{name=")
          // Serializing a tool entry always fails at this point.
          throw NullPointerException()
        }
        tlv.append("]\n")
      }

      if (joinedStaticTexts.isNotEmpty()) {
        tlv
          .append("text=")
          .apply { zzd(this, joinedStaticTexts) }
          .append('\n')
      }

      // SHA-256 of the UTF-8 bytes, written as 64 lowercase hex digits after the version tag.
      val digest = MessageDigest.getInstance("SHA-256").digest(tlv.toString().toByteArray())
      val hex =
        buildString(digest.size * 2) { digest.forEach { append(String.format(Locale.US, "%02x", it)) } }
      return "mlkit_static_prefix_v1:$hex"
    }

    /** Appends [s] prefixed with its length and a colon. */
    @JvmStatic
    fun zzd(builder: StringBuilder, s: String) {
      builder.append(s.length).append(':').append(s)
    }

    /**
     * Converts the duration to milliseconds and passes it through zzkm.zza, then forwards it with
     * startTime, numSections and originalSize each reduced by 2, and success encoded as 1 and
     * failure as 2.
     */
    @JvmStatic
    fun zzb(
      originalSize: Int,
      compressedSize: Int,
      startTime: Int,
      duration: Duration,
      success: Boolean,
      numSections: Int,
      recordCount: Int,
    ) {
      val quantized = zzkm.zza(duration.toMillis())
      zzlw.zza(
        startTime - 2,
        numSections - 2,
        quantized,
        originalSize - 2,
        compressedSize,
        if (success) 1 else 2,
        recordCount,
      )
    }

    @JvmStatic
    fun zzb(component: com.google.mlkit.common.internal.zzc, type: zzaaa): Int =
      when (type.ordinal) {
        0 -> 636
        1 -> 648
        else -> throw StartupException()
      }

    @JvmStatic
    fun zzd(obj: Any?): CharSequence {
      Objects.requireNonNull(obj)
      return if (obj is CharSequence) obj else obj.toString()
    }
  }

  /**
   * Ids 12 and 13 build the error through the constructor with an extra leading 3; every other id
   * uses the zzeb.zza factory with the same 6 and message.
   */
  override fun zza(): zzeb =
    when (classId) {
      12,
      13 -> {
        zzeb(3, 6, "AICore service disconnected", null as Throwable?, null as List<zzea>?)
      }
      else -> {
        val componentName: ComponentName = zzgn.zzd
        zzeb.zza(6, "AICore service disconnected", null as zzy?)
      }
    }

  /**
   * Id 0 parses explicit metadata and every other id parses implicit metadata; a missing required
   * key throws JSONException, while a missing model_name becomes "unknown".
   */
  @Throws(JSONException::class)
  override fun zza(jsonObject: JSONObject): zzzd =
    when (classId) {
      0 -> {
        ExplicitCacheMetadata(
          jsonObject.getString("name"),
          jsonObject.getString("path"),
          jsonObject.getString("prompt_prefix"),
          jsonObject.optString("model_name", "unknown"),
        )
      }
      else -> {
        ImplicitCacheMetadata(
          jsonObject.getString("id"),
          jsonObject.getString("path"),
          jsonObject.getLong("last_access_time"),
          jsonObject.optString("model_name", "unknown"),
        )
      }
    }

  override fun zza(p0: GenAiException) {
    // No-op
  }

  /**
   * Throws ClassCastException when the input is not a byte array.
   */
  override fun apply(input: Any): Any = input as ByteArray
}
