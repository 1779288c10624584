package com.renravio.ime;

/**
 * Paths are built by plain concatenation, such as dataDir + "pnode.dat".
 */
public final class DataPaths 
{
	/** The data directory _MUST_ terminate with a slash */
	public static String dataDir;
}
