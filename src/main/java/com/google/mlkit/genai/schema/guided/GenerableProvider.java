package com.google.mlkit.genai.schema.guided;

/**
 * A provider of the schemas of generable types, found through java.util.ServiceLoader.
 */
public interface GenerableProvider {
}
