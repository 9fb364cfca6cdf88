/*
 * A marker interface that adds no members to Parcelable, so implementers supply only Parcelable's
 * own methods.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcelable;

public interface zzac extends Parcelable
{
}
