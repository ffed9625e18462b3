package quaroria.audioformats.flac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * sample.flac was made with flac 1.4.2 from 2 s of 16-bit mono 8 kHz silence:
 * flac -8 -P 64 -S- -T TITLE="Test Title" -T ARTIST="Test Artist" -T ALBUM="Test Album"
 * so it holds STREAMINFO, VORBIS_COMMENT and a 64-byte PADDING block, then the audio frames.
 */
public class FlacFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;

    @Before
    public void copySample() throws IOException {
        // Each test works on its own copy, so the writes never change the resource.
        file = tmp.newFile("sample.flac");
        try (InputStream in = getClass().getResourceAsStream("/flac/sample.flac")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void readGivesStreamInfoAndVorbisComments() throws Exception {
        AudioFile af = new FlacFileReader().read(file);

        AudioHeader header = af.getAudioHeader();
        assertEquals(8000, header.getSampleRateAsNumber());
        assertEquals("1", header.getChannels());
        assertEquals("FLAC 16 bits", header.getEncodingType());
        assertEquals(2, header.getTrackLength());

        Tag tag = af.getTag();
        assertEquals("Test Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("Test Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Test Album", tag.getFirst(FieldKey.ALBUM));
    }

    @Test
    public void writeStoresNewTitleAndKeepsAudioFrames() throws Exception {
        byte[] framesBefore = audioFrames(file);
        long lengthBefore = file.length();
        // Longer than the 64-byte padding, so the writer must move the audio frames.
        String title = "New Title " + "x".repeat(100);

        AudioFile af = new FlacFileReader().read(file);
        af.getTag().setField(FieldKey.TITLE, title);
        new FlacFileWriter().write(af);

        // The length changes because the new tag no longer fits where the old one was.
        assertNotEquals(lengthBefore, file.length());
        Tag tag = new FlacFileReader().read(file).getTag();
        assertEquals(title, tag.getFirst(FieldKey.TITLE));
        assertEquals("Test Artist", tag.getFirst(FieldKey.ARTIST));
        assertArrayEquals(framesBefore, audioFrames(file));
    }

    @Test
    public void deleteRemovesTag() throws Exception {
        byte[] framesBefore = audioFrames(file);

        new FlacFileWriter().delete(new FlacFileReader().read(file));

        // jaudiotagger 2.0.3 turns the VORBIS_COMMENT block into padding and reads back an empty FlacTag.
        Tag tag = new FlacFileReader().read(file).getTag();
        assertTrue(tag.isEmpty());
        // A field that is not there reads back as an empty string.
        assertEquals("", tag.getFirst(FieldKey.TITLE));
        assertArrayEquals(framesBefore, audioFrames(file));
    }

    @Test(expected = CannotReadException.class)
    public void readRejectsFileWithoutFlacMarker() throws Exception {
        // Same bytes (over the 150 bytes the base reader needs) but starting "RIFF" instead of "fLaC".
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Only the first four bytes change; the rest is still the sample.
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 4);
        Files.write(file.toPath(), bytes);

        new FlacFileReader().read(file);
    }

    /** The bytes after the last metadata block: each block header is 1 byte (last-block flag, type) + 24-bit length. */
    private static byte[] audioFrames(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        // Skips the four-byte fLaC marker.
        int pos = 4;
        boolean last;
        do {
            // The top bit flags the last metadata block.
            last = (b[pos] & 0x80) != 0;
            // The next 24 bits are the block's length, big-endian; for example 0x81 00 00 40 is
            // the last block, 64 bytes long, and moves pos on by 68.
            pos += 4 + ((b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF));
        } while (!last);
        // A block length running past the end of the file throws here rather than giving an empty
        // array.
        return Arrays.copyOfRange(b, pos, b.length);
    }
}
