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
	 * A node record is 16 bytes: an int page offset at 2, an int score at 6, a char child count
	 * at 10 and an int child table offset at 12.
	 */
	byte [] buffer =  new byte[ 16];
	
	int cachedOffset,cachedPageOffset,cachedScore;
	
	NodeReader( String path)
	{
		this.path = path;		
		cachedOffset = -1;
		cachedPageOffset = -1;		
	}  

	 /** Find the related offset of character in node offset */
	final int findCharOffset( int offset, char character)
	{	  
		int childCount;
		int childTableOffset;

		try {
			file.seek( offset);
			file.read( buffer);
		} catch( Exception e) {
			throw new RuntimeException( e);
		}

		childCount = ByteReader.readChar( buffer, 10);
		childTableOffset = ByteReader.readInt( buffer, 12);

		// -1 marks a node with no children.
		if( childTableOffset == -1)
			return -1;

		int left = 0;
		int right = childCount - 1;

		int mid = 0;
		int c = 0;
		
		// Children are 16-byte records sorted by the char at their start, searched below; for
		// example, 5 children read 80 bytes.
		byte [] children = new byte[ childCount << 4];
		
		try {
			file.seek( childTableOffset);
			file.read( children);
		} catch( Exception e) {
			throw new RuntimeException( e);
		}
		
		while( left <= right)
		{
			mid = (left + right) >> 1;

			offset = mid << 4;
			
			c = ByteReader.readChar( children, offset);

			if( character == c)
			{
				// Caching the matched record lets the getPageOffset and getScore calls that follow
				// in addNode skip a file read.
				cachedOffset = childTableOffset + offset;
				cachedPageOffset = ByteReader.readInt( children, offset + 2);  
				cachedScore = ByteReader.readInt( children, offset + 6);  

				return childTableOffset + offset;
			}

			if( character > c)
				left = mid + 1;
			else
				right = mid - 1;
		}

		return -1;
	}

	/** Return the hanzi dictionary offset stored in this node member */
	final int getPageOffset( int offset)
	{
		// Both getters share this single cache entry, and it survives close and open.
		if( cachedOffset == offset) 
			return cachedPageOffset;

		try
		{
			file.seek( offset);
			file.read( buffer);

			cachedOffset = offset;
			cachedPageOffset = ByteReader.readInt( buffer, 2);  
			cachedScore = ByteReader.readInt( buffer, 6);  
		}
		catch( Exception e)
		{
			throw new RuntimeException( e);
		}

		return cachedPageOffset;
	} 

	/** Return the score stored in this node member */
	final int getScore( int offset)
	{  
		if( cachedOffset == offset) 
			return cachedScore;

		try
		{
			file.seek( offset);
			file.read( buffer);

			cachedOffset = offset;
			cachedPageOffset = ByteReader.readInt( buffer, 2);  
			cachedScore = ByteReader.readInt( buffer, 6);  
		}
		catch( Exception e)
		{
			throw new RuntimeException( e);
		}

		return cachedScore;
	}
}
