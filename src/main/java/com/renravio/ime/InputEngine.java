package com.renravio.ime;

import com.renravio.R;
import com.renravio.support.AppState;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;

/**
 * Input method engine. To operate, it requires a set of data files describing the implementation language.
 * To avoid excessive use of RAM, the files are read on demand and only small parts of them are cached.
 */
public final class InputEngine
{
	/** The syllable codes typed */
	private char [] syllableCodes = new char[ 10];

	/** The ROOT dictionary data */
	private RootTable rootTable;
	
	/** The Node dictionary data */
	private NodeReader nodeTable;
	
	/** The Hanzi dictionary data */
	private HanziReader hanziTable;
	
	/** The phrase dictionary data */
	private LexiconReader lexiconTable;
	
	/** The number of syllables in the current buffer */
	private int syllableCount = 0;
	
	/**
	 * List of node offsets in node dictionary indexed by start and segment length minus one
	 */
    private LinkedList<Integer> [][] nodeOffsets= new LinkedList[ 10][ 4];
        
    /**
     * List of page offsets in hanzi dictionary indexed by start and segment length minus one
     */
    private LinkedList<Integer> [][] pageOffsets= new LinkedList[ 10][ 4];
    
    /**
     * Best score found indexed by start and segment length minus one
     */
    private int [][] bestScores= new int[ 10][ 4];
    
    /**
     * Temporary values cache used by the instance score computation algorithm when selecting
     * the Hanzi count to display (indexed by start and segment length minus one)
     */
    private int [][] scoreTemp = new int[ 10][ 4];

    /**
     * Hanzi page offset of the best score indexed by start and segment length minus one
     */
    private int [][] bestOffsets= new int[ 10][ 4];
    
    /**
     * Candidates of Hanzi in current position
     */
    private ArrayList candidates = new ArrayList();
    
    /**
     * Cursor position
     */
    private int cursor;
	
    /**
     * Stuff we already typed and not yet modified
     */
    private StringBuilder committed = new StringBuilder();
	
    /**
     * Phrases from the lexicon resource keyed by syllable code
     */
    private HashMap lexiconPhrases;
    
	/**
	 * Constructor
	 */
	public InputEngine() 
	{
		rootTable = new RootTable( DataPaths.dataDir + "proot.dat");		
		nodeTable = new NodeReader( DataPaths.dataDir + "pnode.dat");
		hanziTable = new HanziReader( DataPaths.dataDir + "phanzi.dat");
		lexiconTable = new LexiconReader( DataPaths.dataDir + "plx.dat");
		
    	// Each lexicon line must hold at least two space-separated fields, the pinyin and its
    	// phrase, because parts[1] is read without a check.
    	Scanner lexiconText = new Scanner( new InputStreamReader( AppState.inputService.getResources().openRawResource( R.raw.lexicon)));
    	
    	lexiconPhrases = new HashMap();
    	while( lexiconText.hasNext())
    	{
    		String line = lexiconText.nextLine();
    		String parts[] = line.split( " ");
    		
    		// Keys are boxed char codes, so lookups must pass a char such as syllableCodes[i], not
    		// an int.
    		lexiconPhrases.put( PinyinDictionary.getInstance().lookupCode( parts[ 0]), parts[ 1]);
    	}
    	lexiconText.close();
    	
		// clear() sets the -1 sentinels in bestScores, bestOffsets and cachedPos; without it those
		// arrays would start at zero.
		clear();
		System.gc();
	}
	
	/**
	 * Append a node offset at given range to the nodeOffsets array and record
	 * its hanzi page and score
	 * 
	 * @param start starting position
	 * @param length length of range
	 * @param offset node offset
	 */
	private void addNode( int start, int length, int offset)
	{
		if( nodeOffsets[ start][ length] == null)
			nodeOffsets[ start][ length] = new LinkedList();
		
		nodeOffsets[ start][ length].add( offset);
		
		int pageOffset;
		// -1 means the node has no hanzi page. The node still stays in nodeOffsets, so longer
		// segments can grow through it.
		if( (pageOffset = nodeTable.getPageOffset( offset)) != -1)
		{
			if( pageOffsets[ start][ length] == null)
				pageOffsets[ start][ length] = new LinkedList();
						
			pageOffsets[ start][ length].add( pageOffset);		
						
			int score = nodeTable.getScore( offset);
                		
			// The strict comparison keeps the first page seen among equal lengths. The -1 left by
			// clear lets any first page win.
			if( score > bestScores[ start][ length]) 
			{
				bestScores[ start][ length] = score;
				bestOffsets[ start][ length] = pageOffset;				
			}
		}
		
		if( cachedPos == start)
			cachedPos = -1;
	}
	
	/**
	 * Register user selection of a new syllable
	 * 
	 * @param syllable string representing the pinyin typed by the user
	 */
	public final void inputSyllable( String syllable)
	{
		// At most 10 syllables fit the fixed arrays, and any further input is dropped.
		if( syllableCount >= 10)
			return;

		nodeTable.open();
		hanziTable.open();

		syllableCodes[ syllableCount] = PinyinDictionary.getInstance().lookupCode( syllable);

		char [] characters = PinyinDictionary.getInstance().getCandidates( syllable);

		for( char character: characters)
		{
			/* Find location of node corresponding to that character coming from ROOT */
			int characterOffset = rootTable.lookup( character);

			addNode( syllableCount, 0, characterOffset);
						
			// Extends every segment of d syllables that ends just before this one. Example: with
			// syllableCount 3 and d 2, it reads [1][1] (syllables 1 to 2) and stores matches at
			// [1][2] (syllables 1 to 3). Writing to [..][d] never touches the list being iterated
			// at [..][d - 1].
			for( int d = 1; d < 4 && syllableCount - d >= 0; d++)
				if( nodeOffsets[ syllableCount - d][ d - 1] != null)
					for( Integer nodeOffset: nodeOffsets[ syllableCount - d][ d - 1])					
					{
						characterOffset = nodeTable.findCharOffset( nodeOffset, character);
						if( characterOffset != -1)
							addNode( syllableCount - d, d, characterOffset);
					}
		}

		syllableCount++;
		
		appendBestSegment();
		
		loadCandidates();
		
		nodeTable.close();
		hanziTable.close();
	}

	/**
	 * Remove last chosen syllable (if any) ignoring any position manipulation
	 */
	public final void removeLast()
	{
		if( syllableCount == 0) 
			return;
		
		if( syllableCount == 1)
		{
			clear();
			return;
		}
		
		nodeTable.open();
		hanziTable.open();
	
		syllableCount--;
		
		// [syllableCount - d][d] is the segment of d + 1 syllables that ends at the removed
		// syllable, so every such segment must go.
		for( int d = 0; d < 4 && syllableCount - d >= 0; d++)
		{
			nodeOffsets[ syllableCount - d][ d] = null;
			pageOffsets[ syllableCount - d][ d] = null;
						
			bestScores[ syllableCount - d][ d] = -1;
			bestOffsets[ syllableCount - d][ d] = -1;
		}
  
		// If the cursor is on or past the removed syllable, it moves back and the tail is
		// recomputed. Otherwise the character at the removed syllable's position is deleted, since
		// committed holds one character per syllable.
		if( cursor >= syllableCount)
		{
			cursor = syllableCount - 1;
			
			appendBestSegment();
		}
		else
			committed.deleteCharAt( syllableCount);
			
		cachedPos = -1;
		
		loadCandidates();
		
		nodeTable.close();
		hanziTable.close();
	}

	/**
	 * Return the current commit
	 */
	public final String getCommitted()
	{			
		return committed.toString();
	}

	/**
	 * Return the pinyin of the syllables from the cursor to the end, separated by spaces
	 * @return the syllables after the cursor
	 */
	public final String getSyllables()
	{
		if( syllableCount == 0 || cursor >= syllableCount) return "";
		
		StringBuffer out = new StringBuffer();

		out.append( PinyinDictionary.getInstance().getEntryString( syllableCodes[ cursor]));
		
		for( int i = cursor + 1; i < syllableCount; i++)
		{
			out.append( ' ');
			out.append( PinyinDictionary.getInstance().getEntryString( syllableCodes[ i]));
		}
		
		return out.toString();
	}

	/**
	 * Gets the part of the characters from the beginning to the cursor
	 */
	public final String getBeforeCursor()
	{
		// The cursor counts syllables but also indexes committed, which relies on one character
		// per syllable.
		if( cursor == 0)
			return "";
		else
			return committed.substring( 0, cursor);
	}

	/**
	 * Gets the part of the characters from the cursor to end
	 */
	public final String getAfterCursor()
	{
		return committed.substring( cursor);
	}

	/**
	 * Set the cursor to point to given syllable
	 * 
	 * @param syllableIndex syllable index to select from where we add remove words etc
	 */
	public final void setCursor( int syllableIndex)
	{
		hanziTable.open();

		if( syllableIndex < 0 || syllableIndex >= syllableCount)
		{
			hanziTable.close();
			return;
		}

		if( cursor == syllableIndex)
		{
			hanziTable.close();
			return;
		}

		cursor = syllableIndex;
		
		/* Load candidate list at cursor position */
		loadCandidates();
		
		String first = getCandidate( 0);
		int firstLength = first.length();

		// The top candidate overwrites as many characters as it has, and the text after it stays.
		committed.delete( cursor, cursor + firstLength);
		committed.insert( cursor, first);

		hanziTable.close();
	}

	/**
	 * Get a candidate from the list if it exists, null otherwise
	 */
	public final String getCandidate( int candidateIndex)
	{
		return (candidateIndex >= 0 && candidateIndex < candidates.size())? ((Candidate)candidates.get( candidateIndex)).text: null;
	}

	/**
	 * Select a candidate from the list
	 */
	public final void selectCandidate( int candidateIndex)
	{
		nodeTable.open();
		hanziTable.open();

		String candidate = getCandidate( candidateIndex);

		if( candidate == null)
		{
			nodeTable.close();
			hanziTable.close();
			return;
		}

		int hanziCount = candidate.length();

		committed.delete( cursor, cursor + hanziCount);
		committed.insert( cursor, candidate);

		cursor = cursor + hanziCount;

		appendBestSegment();
		
		loadCandidates();
		
		nodeTable.close();
		hanziTable.close();
	}
	
	/* Clear all buffers and caches */
	public final void clear()
	{
		committed.delete( 0, committed.length());

		syllableCount = 0;

		candidates.clear();

		cursor = 0;

		for( int i = 0; i < 10; i++)
			for( int j = 0; j < 4; j++)
			{
				nodeOffsets[ i][ j] = null;
				pageOffsets[ i][ j] = null;
	
				bestScores[ i][ j] = -1;
				bestOffsets[ i][ j] = -1;
			}
		
		/* Force reload of candidate buffer when needed */
		cachedPos = -1;
		
		hanziTable.cache.clear();
		
		System.gc();
	}
	
	/** A proposed text with the weight and score that rank it */
	private static final class ScoredText
	{
		final String text;
		final int weight;
		final int score;

		ScoredText( String text, int weight, int score)
		{
			this.text = text;
			this.weight = weight;
			this.score = score;
		}
	}

	/** Array temporary used for appending the selected segments */
	private char [] buffer = new char[ 10];

	/* Find the best segmentOffset to present to the user and store the text */
	private ScoredText computeBest( int start)
	{
		int i, j, bestStart;

		int count, score = 0;
		int lengthIndex = 0, d;
		int weight = 0;

		/* Reset the text buffer */
		for( i = 0; i < 10; i++)
			buffer[ i] = 0;

		// buffer is shared between calls, so it is zeroed above to keep stale characters from an
		// earlier call out of the result.
		count = 0;

		/* Fill the temporary scoring cache */
		for( i = 0; i < 10; i++)
			for( j = 0; j < 4; j++)
				scoreTemp[ i][ j] = bestScores[ i][ j];

		// Start with four-syllable segments (index 3). scoreTemp is a working copy, so blocking
		// segments below leaves bestScores intact for scoring.
		lengthIndex = 3;

		// Greedy fill: it takes the best-scoring segment of the longest length that still fits,
		// blocks everything that segment overlaps, and shrinks the length only when none is left.
		while( syllableCount - start > count)
		{
			/* Find the highest score for the current segment length */
			d = -1;
			bestStart = -1;
			// The bound keeps the segment inside the input: a start j with index lengthIndex ends
			// at j + lengthIndex, which is before syllableCount.
			for( j = start; j < syllableCount - lengthIndex; j++)
				if( scoreTemp[ j][ lengthIndex] > d)
				{
					d = scoreTemp[ j][ lengthIndex];
					bestStart = j;
				}

			if( bestStart == -1)
			{
				lengthIndex--;

				continue;
			}

			d = bestOffsets[ bestStart][ lengthIndex];

			String chosenHanzi = null;

			boolean filled = false;

			if( syllableCount > 1 && bestStart == (syllableCount - 1) && lengthIndex == 0)
		    {
				chosenHanzi = (String) lexiconPhrases.get( syllableCodes[ bestStart]);

				if( chosenHanzi != null)
					filled = true;			
		    }

			if( !filled)
			{
				chosenHanzi = hanziTable.readText( d);
			}

			// Adds 4 to the power of the index (1, 4, 16, 64), so one three-syllable segment (16)
			// outweighs three single ones (3).
			weight += 1 << (lengthIndex + lengthIndex);
			score += bestScores[ bestStart][ lengthIndex];

			// chosenHanzi must have at least 1 + lengthIndex characters. Those land at their
			// syllable positions relative to start, and only those are counted.
			for( i = 0; i < 1 + lengthIndex; i++)
				buffer[ bestStart - start + i] = chosenHanzi.charAt( i);

			/* Remove existing selections */
			for( i = 0; i < 1 + lengthIndex; i++)
				for( j = 0; j < 4; j++)
					scoreTemp[ bestStart + i][ j] = -1;

			// A start i with index j of at least bestStart - i reaches into the chosen range, so those
			// segments are blocked too.
			for( i = bestStart - 1; i >= 0; i--)
				for( j = bestStart - i; j < 4; j++)
					scoreTemp[ i][ j] = -1;

			count += 1 + lengthIndex;
		}

		return new ScoredText( new String( buffer, 0, count), weight, score);
	}
    
    /**
     * Append the best segmentation after the cursor to the current commit
     */
    private void appendBestSegment()
    {
		/* Chop off after the cursor as we are going to possibly insert and commit again */
		int start = committed.length();
		// Everything after the cursor is rebuilt, so it is cut off first.
		if( cursor < start)
		{		 
			committed.delete( cursor, start);
			start = cursor;
		}
		
		StringBuffer out = new StringBuffer();
		
		int weight = 0;
		int score = 0, row, window, overlap, pos;
		
		for( pos = start; pos < syllableCount; pos = start + out.length())
		{
			for( window = 4 - 1; window >= 0; window--)
				if( bestOffsets[ pos][ window] != -1)
				{
					String bestHanzi;
					
					overlap = -1;
					
					if( syllableCount > 1 && pos == syllableCount - 1 && window == 0)
				    {
						bestHanzi = (String) lexiconPhrases.get( syllableCodes[ pos]);
				    }
					else
						bestHanzi = null;
				
					if( bestHanzi == null)
					{
						/* Choose the one that has the most overlap */
						for( row = 2; row > 0; row--)
						{
							String previousHanzi;  	          
							// Looks for a longer segment starting row syllables back whose first
							// row characters match the end of out. Example: with window 0 and row
							// 2, it checks the three-syllable segment at pos - 2 against the
							// last two characters.
							if( (pos - row - start) > 0 && (window + row) < 4 
							 && (bestOffsets[ pos - row][ window + row] != -1) 
							 && (previousHanzi = hanziTable.readText( bestOffsets[ pos - row][ window + row]))
							  .substring( 0, row).equals( out.substring( pos - start - row, pos - start)))  		   
							{						      
								bestHanzi = previousHanzi;
								overlap = row;
		    			  			    						
								break;
							}
						}
					}
				
					if( overlap == -1)
					{					
						weight += (1 << (window + window));
						score += bestScores[ pos][ window];
				    
						/* Without an overlap use the lexicon phrase or the best page */
						if( bestHanzi == null)
							bestHanzi = hanziTable.readText( bestOffsets[ pos][ window]);
				    
				    	out.append( bestHanzi);
					}
					else
					{
						weight += (1 << (window + window));
						score += bestScores[ pos][ window] + 1;
				    
						/* An earlier segment overlaps the text already out, so append only the part after the overlap */
						out.append( bestHanzi.substring( overlap, 1 + window + overlap));
					}
				
					break;
				}  
		}
					
		ScoredText proposal = new ScoredText( out.toString(), weight, score);
		
		/* Now let's test the other way of what we could do */		
		ScoredText other = computeBest( start);

		/* Now compare the two and choose the best option */
		if( proposal.weight > other.weight)
			committed.append( proposal.text);
		else
			if( proposal.weight >= other.weight && proposal.score > other.score)
				committed.append( proposal.text);
			else
				committed.append( other.text);
    }
    
	/** Avoid recomputing candidates if they're accurate */
	int cachedPos;	
	
    /**
     * Creates a candidate list for the current syllableOffset
     */
    private void loadCandidates()
    {
    	int n, r, i, frequency;
    	int pointer;
    	
		// Every change to pageOffsets at the cursor row must reset cachedPos to -1, or stale
		// candidates stay.
		if( cachedPos == cursor)
    		return;

		candidates.clear();

		// cursor can equal syllableCount, which reaches 10 after the last candidate is chosen, and
		// there is no row 10.
		if( cursor >= 10) return;

		for( r = 4 - 1; r >= 0; r--)
	    {
			if( pageOffsets[ cursor][ r] == null)
				continue;

			for( Integer offset: pageOffsets[ cursor][ r])
			{
	              /* Read in the hanzi */
				int hanziLength, entryCount;
	            byte [] data;

	            try {
	            	hanziTable.file.seek( offset);
	            	hanziTable.file.read( hanziTable.header);
	            } catch (Exception e) {
	            	throw new RuntimeException( e);
	            }
	              
	            // Page layout: a char text length, a char entry count, then for each entry that
	            // many chars and a 4-byte frequency.
	            hanziLength = ByteReader.readChar( hanziTable.header, 0);
	            entryCount = ByteReader.readChar( hanziTable.header, 2);
	              
	            // Example: length 2 and count 3 give 3 * (4 + 4) = 24 bytes.
	            data = new byte[ entryCount * (4 + 2 * hanziLength)];

	            try {
	            	hanziTable.file.read( data);
	            } catch (Exception e) {
	            	throw new RuntimeException( e);
	            }

	            StringBuffer text = new StringBuffer();

	            for( n = pointer = 0; n < entryCount; n++)
	            {
	            	/* Build up the text */
	            	text.delete( 0, hanziLength);

	            	for( i = 0; i < hanziLength; i++)
	            		text.append( ByteReader.readChar( data, pointer + i + i));

	            	frequency = ByteReader.readInt( data, pointer + hanziLength + hanziLength);

	            	Candidate candidate = new Candidate();

	            	candidate.text = text.toString();
	            	candidate.frequency = frequency;
	            	candidate.length = hanziLength;

	            	candidates.add( candidate);

	            	pointer += hanziLength + hanziLength + 4;
	            }
			}
	    }

		Collections.sort( candidates);
		
		cachedPos = cursor;
    }
    
	/** Return the position of the cursor */
	public final int getCursor()
	{
		return cursor;
	}
	
	/**
	 * Return the absolute length of the input buffer
	 */
	public final int getLength()
	{
		return syllableCount;
	}
	
	/**
	 * Return the current input buffer
	 */
	public final String getSyllableText()
	{
		if( syllableCount == 0)
			return "";
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( PinyinDictionary.getInstance().getEntryString( syllableCodes[ 0]));
		
		for( int i = 1; i < syllableCount; i++)
		{
			buffer.append( '\'');
			buffer.append( PinyinDictionary.getInstance().getEntryString( syllableCodes[ i]));
		}
		
		return buffer.toString();
	}
	
	public final void lookupNextWords( char hanzi)
    {
    	lexiconTable.open();
    	
    	if( committed != null && committed.length() != 0)
    		committed.delete( 0, committed.length() - 1);
    	
	    candidates.clear();
	    
	    lexiconTable.collectCandidates(Character.valueOf( hanzi), candidates);
	    
	    lexiconTable.close();
    }    	
}
