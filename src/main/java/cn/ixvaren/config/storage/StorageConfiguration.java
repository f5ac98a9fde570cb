/*
 * Holds the name of a root directory and the names of five subdirectories: pictures, media, voice,
 * documents and a hidden one. Callers set names on the nested Builder, whose setters chain by
 * returning the builder. build() then copies the names into a new configuration and puts a default
 * wherever a subdirectory name was left null. The configuration exposes only getters, so a built
 * instance keeps the values build() gave it.
 */
package cn.ixvaren.config.storage;

public class StorageConfiguration {
    private String documentDirName;

    private String hiddenDirName;

    private String mediaDirName;

    private String picDirName;

    private String rootDirName;

    private String voiceDirName;

    public String getRootDirName() {
        return rootDirName;
    }

    public String getPicDirName() {
        return picDirName;
    }

    public String getMediaDirName() {
        return mediaDirName;
    }

    public String getVoiceDirName() {
        return voiceDirName;
    }

    public String getDocumentDirName() {
        return documentDirName;
    }

    public String getHiddenDirName() {
        return hiddenDirName;
    }

    public static class Builder {
        public static final String DEFAULT_DOCUMENT_DIR_NAME = "documents";

        public static final String DEFAULT_HIDDEN_DIR_NAME = ".hidden";

        public static final String DEFAULT_MEDIA_DIR_NAME = "medium";

        public static final String DEFAULT_PIC_DIR_NAME = "pics";

        public static final String DEFAULT_VOICE_DIR_NAME = "voices";

        private String documentDirName;

        private String hiddenDirName;

        private String mediaDirName;

        private String picDirName;

        private String voiceDirName;

        private String rootDirName;

        /**
         * The root name is the builder's one required argument. build() copies it as given, with
         * no default, so a null root stays null.
         */
        public Builder(String rootDirName) {
            this.rootDirName = rootDirName;
        }

        /**
         * Passing null here is allowed and makes build() fall back to DEFAULT_PIC_DIR_NAME. The
         * other setters work the same way with their own defaults.
         */
        public Builder setPicDirName(String picDirName) {
            this.picDirName = picDirName;
            return this;
        }

        public Builder setMediaDirName(String mediaDirName) {
            this.mediaDirName = mediaDirName;
            return this;
        }

        public Builder setVoiceDirName(String voiceDirName) {
            this.voiceDirName = voiceDirName;
            return this;
        }

        public Builder setDocumentDirName(String documentDirName) {
            this.documentDirName = documentDirName;
            return this;
        }

        public Builder setHiddenDirName(String hiddenDirName) {
            this.hiddenDirName = hiddenDirName;
            return this;
        }

        public StorageConfiguration build() {
            StorageConfiguration config = new StorageConfiguration();
            config.rootDirName = rootDirName;
            // Example: new Builder("app").setPicDirName("images").build() gives pics "images",
            // with media "medium", voices "voices", documents "documents" and hidden ".hidden".
            config.picDirName = (picDirName == null) ? DEFAULT_PIC_DIR_NAME : picDirName;
            config.mediaDirName = (mediaDirName == null) ? DEFAULT_MEDIA_DIR_NAME : mediaDirName;
            config.voiceDirName = (voiceDirName == null) ? DEFAULT_VOICE_DIR_NAME : voiceDirName;
            config.documentDirName = (documentDirName == null) ? DEFAULT_DOCUMENT_DIR_NAME : documentDirName;
            config.hiddenDirName = (hiddenDirName == null) ? DEFAULT_HIDDEN_DIR_NAME : hiddenDirName;
            return config;
        }
    }
}
