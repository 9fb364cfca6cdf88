/*
 * IInterface subtype with no members, implemented by zzar and zzas.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;

public interface zzat extends IInterface {}
