package ly.img.android.pesdk.backend.model.constant;

/**
 * File types told apart by the first bytes of the file (at most 12 are read).
 */
public enum FileSignature {
    PNG(0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A),
    JPEG_RAW(0, 0xFF, 0xD8, 0xFF, 0xDB),
    JPEG_JFIF(0, 0xFF, 0xD8, 0xFF, 0xE0),
    JPEG_EXIF(0, 0xFF, 0xD8, 0xFF, 0xE1),
    JPEG_UNKNOWN(0, 0xFF, 0xD8, 0xFF),
    GIF87a(0, 'G', 'I', 'F', '8', '7', 'a'),
    GIF89a(0, 'G', 'I', 'F', '8', '9', 'a'),
    // RIFF container: "RIFF", four size bytes, then "WEBP"; -1 matches any byte.
    WEBP(0, 'R', 'I', 'F', 'F', -1, -1, -1, -1, 'W', 'E', 'B', 'P'),
    BMP(0, 'B', 'M'),
    // Compiled Android XML (a resource drawable) starts with the chunk header 03 00 08 00.
    XML(0, 0x03, 0x00, 0x08, 0x00),
    HEIC(4, 'f', 't', 'y', 'p', 'h', 'e', 'i', 'c');

    private final int offset;
    private final int[] signature;

    FileSignature(int offset, int... signature) {
        this.offset = offset;
        this.signature = signature;
    }

    private boolean matches(byte[] header) {
        if (header.length < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (signature[i] != -1 && (header[offset + i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The type whose signature starts the header, or null if none does.
     */
    public static FileSignature readSignature(byte[] header) {
        for (FileSignature signature : values()) {
            if (signature.matches(header)) {
                return signature;
            }
        }
        return null;
    }
}
