/*
 * Finds the word list stored for a char in a phrase file and turns it into candidates. The
 * constructor loads a table of 100 bucket offsets and keeps the list for ' ' as default words.
 * findOffset picks a bucket from the char, then binary-searches that bucket's sorted records for
 * the list offset. collectCandidates reads the list, splits it on spaces and tops the result up to
 * 20 from the defaults. Both need the file opened first, and read errors are printed rather than
 * thrown.
 */
package com.renravio.ime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class LexiconReader 
{
	private int [] index = null;
	
	String path;
	
	RandomAccessFile file = null;
	
	private byte [] buffer;

	private String [] defaultWords;
	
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

	LexiconReader( String path)
    {
    	this.path = path;

    	buffer = new byte[ 4];
    	
    	index = new int[ 0x64];
    	
    	byte [] temp = new byte[ 400]; 
    	
    	open();
    	
    	try
    	{
    	/* Read the index */
    		file.read( temp, 0, 4);
    		
    		// The file begins with an int giving the position of the bucket table.
    		int entriesStart = ByteReader.readInt( temp, 0);
    		
    		file.seek( entriesStart);

    		// The 400 bytes fill exactly the 100 four-byte bucket offsets read below.
    		file.read( temp);
    		
    		for( int i = 0; i < 0x64; i++)
    			index[ i] = ByteReader.readInt( temp, i << 2);
    	}
    	catch( Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	ArrayList candidates = new ArrayList();
    	
    	// defaultWords is still null here, so the ' ' entry must yield at least 20 words or
    	// the top-up loop fails.
    	collectCandidates( Character.valueOf( ' '), candidates);
    	
    	defaultWords = new String[ candidates.size()];
    	
    	for( int i = 0; i < defaultWords.length; i++)
    		defaultWords[ i] = ((Candidate)candidates.get( i)).text;
    	
    	close();
    }

	private int findOffset( Character id)
	{
	    // Character.hashCode is the char value, so the bucket is the code modulo 100; 0x4E2D
	    // (20013) selects index[13].
	    int offset = index[ id.hashCode() % 0x64];	

    	try
    	{
    		file.seek( offset);
    		file.read( buffer);
    		  
    		int size = ByteReader.readInt( buffer, 0);
    		  
    		// Each bucket record is six bytes, a char key then an int list offset, sorted by key
    		// so the binary search below works.
    		byte [] data = new byte[ size * 6];
    		
    		file.read( data);
    		
    		int low = 0;
    		int high = size - 1;
    		  
    		while( low <= high)
    		{
    			int mid = (low + high) / 2;
    			  
    			int midOffset = mid * 6;
    			
    			int key = ByteReader.readChar( data, midOffset);
    			
    			if( key > id.charValue())
    				high = mid - 1;
    			else
    				if( key < id.charValue())
    					low = mid + 1;
    				else
    				{
    					return ByteReader.readInt( data, midOffset + 2);
    				}
    		}
    	}
    	catch( Exception e)
    	{
    		e.printStackTrace();
    	}

    	// Reached when the key is absent from its bucket or a read failed.
    	return -1;
	}

    public final void collectCandidates( Character id, ArrayList candidates)
    {	  
    	int offset = findOffset( id);

    	int count = 0;

    	if( offset != -1)
    	{
    		try
    		{
    			file.seek( offset);
		
    			file.read( buffer);

    			int endOfEntryList = ByteReader.readInt( buffer, 0);
    			// The leading int is an absolute end position and the list starts just after it;
    			// offset 1000 with end 1024 gives 20 bytes, ten chars.
    			int length = endOfEntryList - (4 + offset);
    			
    			byte [] data = new byte[ length];
    			
    			file.read( data);
    			
    			StringBuffer text = new StringBuffer();

    			char hanzi;

    			// Each space closes a word, so chars after the last space never become a
    			// candidate; these candidates carry no frequency or length.
    			for( int i = 0; i < length; i += 2)
			  
    				if( (hanzi = ByteReader.readChar( data, i)) == ' ')
    				{
    					Candidate candidate = new Candidate();

    					candidate.text = text.toString();
    					
    					candidates.add( candidate);
					  
    					count++;
    					
    					text.delete( 0, text.length());
    				}
    				else
    					text.append( hanzi);
    		}
    		catch( Exception e)
    		{
    			e.printStackTrace();
    		}
    	}

    	/* Top the list up to 20 entries with the default candidates */
    	for( int i = 0; count < 0x14; i++, count++)
    	{
    		Candidate candidate = new Candidate();

    		// The top-up always starts at defaultWords[0]; with 5 words found, defaultWords[0]
    		// through [14] are added.
    		candidate.text = defaultWords[ i];
    		
    		candidates.add( candidate);
    	}
    }  
}
