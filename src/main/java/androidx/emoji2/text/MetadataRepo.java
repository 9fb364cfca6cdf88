package androidx.emoji2.text;

/**
 * Collects the parts of an inference telemetry record (zzatx): mMetadataList is the generation
 * mode, mEmojiCharArray the request, mRootNode the common details, mTypeface the response.
 */
public final class MetadataRepo {
    public Object mMetadataList;
    public Object mEmojiCharArray;
    public Object mRootNode;
    public Object mTypeface;
}
