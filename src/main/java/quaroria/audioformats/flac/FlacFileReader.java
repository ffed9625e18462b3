package quaroria.audioformats.flac;

import quaroria.audioformats.EncodingInfo;
import quaroria.audioformats.Tag;
import quaroria.audioformats.exceptions.CannotReadException;
import quaroria.audioformats.flac.util.FlacInfoReader;
import quaroria.audioformats.flac.util.FlacTagReader;
import quaroria.audioformats.generic.AudioFileReader;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read information and metadata for Flac files
 * 
 */
public class FlacFileReader extends AudioFileReader {
	/**
	 * One reader each for stream info and tags, reused for every file this instance reads.
	 */
	private FlacInfoReader	ir	= new FlacInfoReader();
	private FlacTagReader	tr	= new FlacTagReader();
	
	
	protected EncodingInfo getEncodingInfo(RandomAccessFile raf)
						throws CannotReadException, 
						IOException 
	{
		// Reading the encoding info is delegated entirely to FlacInfoReader.
		return ir.read(raf);
	}
	
	protected Tag getTag(RandomAccessFile raf) 
						throws CannotReadException, 
						IOException 
	{
		// Tag reading is delegated to FlacTagReader on the same open file.
		return tr.read(raf);
	}

}
