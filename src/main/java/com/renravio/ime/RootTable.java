/*
 * Loads a whole file of four-byte ints into memory once and maps a char code directly to the int
 * at that index, returning -1 for codes past the end. Any read failure is rethrown unchecked.
 */
package com.renravio.ime;

import java.io.File;
import java.io.RandomAccessFile;

public final class RootTable
{
	/* The whole table is read once and kept in RAM */
	private int [] table;

	public RootTable( String path)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile( new File( path), "r");

			byte buffer[] = new byte[ (int)file.length()];
			file.seek( 0);
			file.read( buffer);
			file.close();

			// Integer division drops a trailing partial int.
			table = new int[ buffer.length / 4];

			for( int i = 0, p = 0; i < table.length; i++, p += 4)
			{
				table[ i] = ByteReader.readInt( buffer, p);
				if( table[ i] == -1)
					System.out.println( i);
			}
		}
		catch( Exception e)
		{
			throw new RuntimeException( e);
		}
	}

	public final int lookup( char character)
	{
		if( character >= 0 && character < table.length)
			return table[ character];
		else
			return -1;
	}  
}
