package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the full font name from a TrueType file's name table; the file is opened per call, kept
 * in a field and closed before the call returns.
 */
class TtfNameReader {
    private RandomAccessFile file = null;

    public String readFontName(String path) {
        try {
            this.file = new RandomAccessFile(path, "r");
            int version = readInt();
            // accepts the "true" tag and the 0x00010000 sfnt version
            if (version != 1953658213) {
                if (version != 65536) {
                    return null;
                }
            }
            int tableCount = readUnsignedShort();
            // Skips searchRange, entrySelector and rangeShift of the offset table.
            readUnsignedShort();
            readUnsignedShort();
            readUnsignedShort();
            for (int i = 0; i < tableCount; i++) {
                // table record: tag, checksum, offset, length; 1851878757 is the "name" tag
                if (readInt() != 1851878757) {
                    readInt();
                    readInt();
                    readInt();
                } else {
                    readInt();
                    int tableOffset = readInt();
                    int tableLength = readInt();
                    // The table length comes from the file; a damaged one gives null below.
                    byte[] nameTable = new byte[tableLength];
                    this.file.seek(tableOffset);
                    readFully(nameTable);
                    int recordCount = getUint16At(nameTable, 2);
                    int stringStorageOffset = getUint16At(nameTable, 4);
                    for (int record = 0; record < recordCount; record++) {
                        /**
                         * Name records start after a 6-byte header and are 12 bytes each; record 2
                         * starts at byte 30.
                         */
                        int recordOffset = (record * 12) + 6;
                        // platform 1 with name id 4 (full font name)
                        if (getUint16At(nameTable, recordOffset) == 1 && getUint16At(nameTable, recordOffset + 6) == 4) {
                            int nameLength = getUint16At(nameTable, recordOffset + 8);
                            int nameOffset = stringStorageOffset + getUint16At(nameTable, recordOffset + 10);
                            if (nameOffset >= 0 && nameOffset + nameLength <= nameTable.length) {
                                // Bytes are decoded with the platform default charset.
                                return new String(nameTable, nameOffset, nameLength);
                            }
                        }
                    }
                    continue;
                }
            }
            // Null when no name table or no matching record was found.
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | NegativeArraySizeException | IndexOutOfBoundsException e2) {
            return null;
        } finally {
            try {
                if (this.file != null)
                    this.file.close();
            } catch (IOException ignored) {
            }
        }
    }

    private int readUnsignedByte() throws IOException {
        // read returns -1 at end of file, which the mask turns into 255 instead of signalling the
        // end.
        return this.file.read() & 255;
    }

    private int readUnsignedShort() throws IOException {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private int readInt() throws IOException {
        return ((((readUnsignedByte() << 24) | (readUnsignedByte() << 16)) | (readUnsignedByte() << 8)) | readUnsignedByte()) | 0;
    }

    private void readFully(byte[] buffer) throws IOException {
        // A single read may return fewer bytes than requested; a short read is treated as a
        // failure.
        if (this.file.read(buffer) != buffer.length) {
            throw new IOException();
        }
    }

    private int getUint16At(byte[] data, int index) {
        return ((data[index] & 255) << 8) | (data[index + 1] & 255);
    }
}
