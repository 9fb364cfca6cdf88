package androidx.core.view

import com.google.android.gms.internal.mlkit_genai_prompt.DownloadFlowCollector
import com.google.mlkit.genai.common.DownloadStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow

/**
 * The flow of download statuses of the prompt client: each collection runs the download through
 * the source and ends when the download does. `$r8$classId` is 25 for this role.
 */
class MenuHostHelper(
  @JvmField val `$r8$classId`: Int,
  private val source: DownloadFlowCollector,
) : Flow<DownloadStatus> {
  override suspend fun collect(collector: FlowCollector<DownloadStatus>) {
    callbackFlow { with(source) { collect() } }.collect(collector)
  }
}
