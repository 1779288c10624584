package com.renravio.ime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public final class NodeReader
{	
	RandomAccessFile file = null;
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
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		file = null;
	}
	
	/**
	 * A node record is 16 bytes: an int page offset at 2, an int length at 6, a char child count
	 * at 10 and an int child table offset at 12.
	 */
	byte [] buffer =  new byte[ 16];
	
	int cachedOffset,cachedFrequency,cachedLength;
	
	NodeReader( String path)
	{
		this.path = path;		
		cachedOffset = -1;
		cachedFrequency = -1;		
	}  

	 /** Find the related offset of character in node offset */
	final int findCharOffset( int offset, char character)
	{	  
		int hanziCount;
		int hanziTableOffset;

		try {
			file.seek( offset);
			file.read( buffer);
		} catch( Exception e) {
			throw new RuntimeException( e);
		}

		hanziCount = ByteReader.readChar( buffer, 10);
		hanziTableOffset = ByteReader.readInt( buffer, 12);

		// -1 marks a node with no children.
		if( hanziTableOffset == -1)
			return -1;

		int left = 0;
		int right = hanziCount - 1;

		int mid = 0;
		int c = 0;
		
		// Children are 16-byte records sorted by the char at their start, searched below; for
		// example, 5 children read 80 bytes.
		byte [] hanzi = new byte[ hanziCount << 4];
		
		try {
			file.seek( hanziTableOffset);
			file.read( hanzi);
		} catch( Exception e) {
			throw new RuntimeException( e);
		}
		
		while( left <= right)
		{
			mid = (left + right) >> 1;

			offset = mid << 4;
			
			c = ByteReader.readChar( hanzi, offset);

			if( character == c)
			{
				// Caching the matched record lets the getFrequency and getLength calls that follow
				// in addNode skip a file read.
				cachedOffset = hanziTableOffset + offset;
				cachedFrequency = ByteReader.readInt( hanzi, offset + 2);  
				cachedLength = ByteReader.readInt( hanzi, offset + 6);  

				return hanziTableOffset + offset;
			}

			if( character > c)
				left = mid + 1;
			else
				right = mid - 1;
		}

		return -1;
	}

	/** Return the hanzi dictionary offset stored in this node member */
	final int getFrequency( int offset)
	{
		// Both getters share this single cache entry, and it survives close and open.
		if( cachedOffset == offset) 
			return cachedFrequency;

		try
		{
			file.seek( offset);
			file.read( buffer);

			cachedOffset = offset;
			cachedFrequency = ByteReader.readInt( buffer, 2);  
			cachedLength = ByteReader.readInt( buffer, 6);  
		}
		catch( Exception e)
		{
			throw new RuntimeException( e);
		}

		return cachedFrequency;
	} 

	/** Return the score stored in this node member */
	final int getLength( int offset)
	{  
		if( cachedOffset == offset) 
			return cachedLength;

		try
		{
			file.seek( offset);
			file.read( buffer);

			cachedOffset = offset;
			cachedFrequency = ByteReader.readInt( buffer, 2);  
			cachedLength = ByteReader.readInt( buffer, 6);  
		}
		catch( Exception e)
		{
			throw new RuntimeException( e);
		}

		return cachedLength;
	}
}
