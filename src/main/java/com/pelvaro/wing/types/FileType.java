package com.pelvaro.wing.types;

/**
 * A file type a published application handles, with its extensions and MIME types.
 */
public class FileType {

    private String name;

    private boolean isDefault;

    private boolean overwrite;

    private String description;

    private String parameters;

    private String[] fileExtensions;

    private String[] mimeTypes;

    /**
     * @param fileExtensions the extensions, may be null
     * @param mimeTypes the MIME types, may be null
     */
    public FileType(String name, boolean isDefault, boolean overwrite, String description,
                    String parameters, String[] fileExtensions, String[] mimeTypes) {
        this.name = name;
        this.isDefault = isDefault;
        this.overwrite = overwrite;
        this.description = description;
        this.parameters = parameters;
        this.fileExtensions = fileExtensions;
        this.mimeTypes = mimeTypes;
    }

    public String getName() {
        return name;
    }

    /**
     * @return true if the extension is one of this type's, ignoring case
     */
    public boolean supportsExtension(String extension) {
        return contains(fileExtensions, extension);
    }

    /**
     * @return true if the MIME type is one of this type's, ignoring case
     */
    public boolean supportsMimeType(String mimeType) {
        return contains(mimeTypes, mimeType);
    }

    private static boolean contains(String[] values, String value) {
        if (values == null) {
            return false;
        }
        for (int i = 0; i < values.length; ++i) {
            if (value.equalsIgnoreCase(values[i])) {
                return true;
            }
        }
        return false;
    }
}
