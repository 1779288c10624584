package com.renravio.ime;

public final class Candidate implements Comparable 
{
    public String text;
    public int frequency;
    public int length;

    /*
	 * Order candidates by length and then by frequency, largest first
	 */
	public final int compareTo( Object arg0) 
	{
		// Returns 1 when this one is shorter, so Collections.sort puts longer candidates first,
		// then higher frequency.
		if( length < ((Candidate)arg0).length) return 1;
		if( length > ((Candidate)arg0).length) return -1;
		if( frequency < ((Candidate)arg0).frequency) return 1;
		if( frequency > ((Candidate)arg0).frequency) return -1;
		return 0;		
	}
}
