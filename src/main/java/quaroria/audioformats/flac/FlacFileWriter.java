/*
 * Adapts jaudiotagger's FlacTagWriter to the generic AudioFileWriter. Both the original file and
 * the temporary file supplied by the base class are passed straight through to the writer's delete
 * and write.
 */
package quaroria.audioformats.flac;

import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.audio.generic.AudioFileWriter;
import org.jaudiotagger.tag.Tag;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes and deletes the tag of Flac files
 */
public class FlacFileWriter extends AudioFileWriter {
	/**
	 * Created once per writer instance and reused for every write or delete.
	 */
	private FlacTagWriter	tw	= new FlacTagWriter();
	
	protected void deleteTag(RandomAccessFile original, RandomAccessFile temp)
								throws CannotWriteException, 
								IOException {
		tw.delete(original, temp);
	}
	
	protected void writeTag(Tag tag, RandomAccessFile original, RandomAccessFile temp)
								throws CannotWriteException, 
								IOException {
		tw.write(tag, original, temp);
	}

}
