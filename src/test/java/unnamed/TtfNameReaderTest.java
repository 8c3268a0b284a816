package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The names the System tab shows: FontFinder reads them with TtfNameReader from the system font
 * folders, which this machine lacks, so the reader runs on font files placed here.
 */
public class TtfNameReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Whether this process still holds the file open (Linux lists its open files in /proc/self/fd). */
    static boolean open(File file) throws Exception {
        // Needs Linux: elsewhere the folder is missing, listFiles gives null and the loop throws.
        // Canonical paths resolve each fd link to the file it holds open.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
                return true;
        return false;
    }

    @Test
    public void fullNameFromTheNameTable() throws Exception {
        File font = tmp.newFile("serif.ttf");
        Files.copy(new File("src/main/assets/fonts/Podkova.ttf").toPath(), font.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertEquals("DejaVu Serif", new TtfNameReader().readFontName(font.getPath()));
        // The reader must close the font after reading it.
        assertFalse(open(font));
    }

    @Test
    public void noNameWithoutANameTableOrFont() throws Exception {
        // a TrueType file whose one table is "head": no name table
        ByteBuffer sfnt = ByteBuffer.allocate(28 + 54);
        // The offset table is sfnt version 1.0, one table, searchRange 16, entrySelector 0 and
        // rangeShift 0. That makes 12 bytes, and one 16-byte table record follows, so the data
        // starts at 28.
        sfnt.putInt(0x00010000).putShort((short) 1).putShort((short) 16).putShort((short) 0).putShort((short) 0);
        // Checksum 0, offset 28, length 54; the head body stays all zeros.
        sfnt.put("head".getBytes()).putInt(0).putInt(28).putInt(54);
        File noName = tmp.newFile("noname.ttf");
        Files.write(noName.toPath(), sfnt.array());
        File text = tmp.newFile("text.ttf");
        Files.write(text.toPath(), "not a font".getBytes());

        TtfNameReader reader = new TtfNameReader();
        assertNull(reader.readFontName(noName.getPath()));
        assertNull(reader.readFontName(text.getPath()));
        // Both files must be closed even when reading fails.
        assertFalse(open(noName) || open(text));
        // A missing file gives null rather than an exception.
        assertNull(reader.readFontName(new File(tmp.getRoot(), "missing.ttf").getPath()));
    }
}
