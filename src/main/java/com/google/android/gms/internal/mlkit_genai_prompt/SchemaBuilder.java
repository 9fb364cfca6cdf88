package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SchemaBuilder {
    public int type;
    public String title;
    public String description;
    public List enumValues;
    public Schema nestedSchema;
    public List required;
    public ValueCollection itemsSchema;
    public ValueCollection additionalProperties;
    public String format;
    public MapValue properties;
    public byte presenceBits;

    public final void setType(int type) {
        this.type = type;
        // The whole byte is assigned, so type is the only tracked property and build requires it.
        this.presenceBits = (byte) 1;
    }

    /**
     * Required names are checked against properties before anything is converted, so a bad schema
     * fails without marshalling nested schemas.
     */
    public final Schema build() {
        Bundle bundle;
        if (this.presenceBits != 1) {
            throw new IllegalStateException("Missing required properties: type");
        }
        int i = this.type;
        String str = this.title;
        String str2 = this.description;
        List list = this.enumValues;
        Schema schema = this.nestedSchema;
        List list2 = this.required;
        ValueCollection items = this.itemsSchema;
        ValueCollection additional = this.additionalProperties;
        String str3 = this.format;
        MapValue mapValue = this.properties;
        // A null or empty required list skips the check. Otherwise properties must be non-null and
        // hold every required name as a key.
        if (list2 != null && !list2.isEmpty()) {
            if (mapValue == null) {
                throw new IllegalArgumentException("Required property is set but properties are null or empty.");
            }
            Iterator it = list2.iterator();
            while (it.hasNext()) {
                String str4 = (String) it.next();
                if (!mapValue.containsKey(str4)) {
                    StringBuilder sb = new StringBuilder(String.valueOf(str4).length() + 50);
                    sb.append("Required property '");
                    sb.append(str4);
                    sb.append("' is not present in properties.");
                    throw new IllegalArgumentException(sb.toString());
                }
            }
        }
        // Null lists stay null rather than becoming empty lists.
        ImmutableList enumList = list == null ? null : ImmutableList.copyOf(list);
        ImmutableList requiredList = list2 == null ? null : ImmutableList.copyOf(list2);
        ImmutableList itemsList = items == null ? null : ImmutableList.copyOf(items);
        ImmutableList additionalList = additional == null ? null : ImmutableList.copyOf(additional);
        // Null and empty properties both give a null bundle, not an empty one. Each key maps to
        // its own bundle under "schema_data".
        if (mapValue != null && !mapValue.isEmpty()) {
            bundle = new Bundle();
            Iterator it2 = mapValue.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                Schema schema4 = (Schema) entry.getValue();
                String str5 = (String) entry.getKey();
                // Each nested schema is stored as its parcel bytes.
                Bundle bundle3 = new Bundle();
                Parcel obtain = Parcel.obtain();
                schema4.writeToParcel(obtain, 0);
                byte[] marshall = obtain.marshall();
                // The parcel goes back to the pool only after its bytes are taken out by marshall.
                obtain.recycle();
                bundle3.putByteArray("schema_data", marshall);
                bundle.putBundle(str5, bundle3);
            }
        } else {
            bundle = null;
        }
        return new Schema(i, str, str2, null, enumList, schema, null, null, requiredList, null, null, null, null, null, null, null, itemsList, additionalList, str3, bundle);
    }
}
