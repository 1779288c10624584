/*
 * Reads the text of one hanzi page entry at a byte position in a random-access file, keeping up to
 * 100 results keyed by position. open() must come before any readText that misses the cache, and
 * close() releases the file and returns quietly when nothing is open.
 */
package com.renravio.ime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public final class HanziReader
{  
	RandomAccessFile file =null;
	String path;
	
	public final void open() 
	{
		try {
			file = new RandomAccessFile( new File( path), "r");
		} catch (FileNotFoundException e) {
			throw new RuntimeException( e);
		}
	}
	
	public final void close() 
	{
		if( file == null)
			return;
		
		try {
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		file = null;
	}
	
    byte [] header;    
    HashMap cache;
    
    HanziReader( String path)
    {
    	this.path = path;
    	// Holds the page header; readText uses only the char count in its first two bytes.
    	header = new byte[ 4];
    	cache = new HashMap();
    }

    /* Read the text at given position */
    final String readText( int position)
    {	   	
    	String text = (String)cache.get( position);
    	
    	if( text != null) return text;
    	
    	int hanziLength;
    	byte [] data;
    	
    	try {
    		file.seek( position);
    		file.read( header);
    	} catch (Exception e) {
    		throw new RuntimeException( e);
    	} 
    	
    	hanziLength = ByteReader.readChar( header, 0);
    	// One entry is two bytes per char plus a four-byte trailing field; with hanziLength 3 this
    	// reads 10 bytes, of which only the first 6 form the text.
    	data = new byte[ hanziLength + hanziLength + 4];
    	
    	try {
    		file.read( data);
		} catch (Exception e) {
			throw new RuntimeException( e);
		}
		    	
		StringBuffer buffer = new StringBuffer();

		for( int i = 0; i < hanziLength; i++)
			buffer.append( ByteReader.readChar( data, i + i));
    	
		text = buffer.toString();
		
		// Once 100 positions are cached, new texts are still returned but not stored, and nothing
		// is evicted.
		if( cache.size() < 100)
			cache.put( position, text);
		
    	return text;    	
    }
}
