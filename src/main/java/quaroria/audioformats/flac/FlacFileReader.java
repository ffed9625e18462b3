/*
 * Adapts jaudiotagger's FLAC readers to the generic AudioFileReader. getEncodingInfo hands audio
 * header parsing to FlacInfoReader, and getTag hands metadata parsing to FlacTagReader, both on
 * the RandomAccessFile the base class supplies.
 */
package quaroria.audioformats.flac;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.flac.FlacInfoReader;
import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.audio.generic.AudioFileReader;
import org.jaudiotagger.audio.generic.GenericAudioHeader;
import org.jaudiotagger.tag.Tag;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read information and metadata for Flac files
 * 
 */
public class FlacFileReader extends AudioFileReader {
	/**
	 * Created once per reader instance and reused for every file it reads.
	 */
	private FlacInfoReader	ir	= new FlacInfoReader();
	private FlacTagReader	tr	= new FlacTagReader();
	
	
	protected GenericAudioHeader getEncodingInfo(RandomAccessFile raf)
						throws CannotReadException, 
						IOException 
	{
		return ir.read(raf);
	}
	
	protected Tag getTag(RandomAccessFile raf) 
						throws CannotReadException, 
						IOException 
	{
		return tr.read(raf);
	}

}
