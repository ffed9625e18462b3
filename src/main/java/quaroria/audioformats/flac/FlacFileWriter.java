package quaroria.audioformats.flac;

import quaroria.audioformats.Tag;
import quaroria.audioformats.exceptions.CannotWriteException;
import quaroria.audioformats.flac.util.FlacTagWriter;
import quaroria.audioformats.generic.AudioFileWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes and deletes the tag of Flac files
 */
public class FlacFileWriter extends AudioFileWriter {
	/**
	 * A single tag writer performs both deletes and writes for this instance.
	 */
	private FlacTagWriter	tw	= new FlacTagWriter();
	
	protected void deleteTag(RandomAccessFile original, RandomAccessFile temp)
								throws CannotWriteException, 
								IOException {
		// Receives both the original file and a temp file; the FlacTagWriter decides how each is
		// used.
		tw.delete(original, temp);
	}
	
	protected void writeTag(Tag tag, RandomAccessFile original, RandomAccessFile temp)
								throws CannotWriteException, 
								IOException {
		tw.write(tag, original, temp);
	}

}
