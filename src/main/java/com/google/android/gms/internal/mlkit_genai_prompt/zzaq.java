/*
 * IInterface subtype with no members, implemented by zzao and zzap.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;

public interface zzaq extends IInterface {}
