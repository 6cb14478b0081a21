// Stand-in for Firebase Storage (not served): content type and custom metadata of an upload.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * No getters here, unlike Firebase's, so set values can't be read back.
 */
public class StorageMetadata {
    private String contentType;
    private final Map<String, String> customMetadata = new HashMap<>();

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
