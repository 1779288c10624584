/*
 * Builds, once per process, a trie of pinyin syllables from the raw text resource and answers
 * lookups against it. The constructor reads each line, inserts its syllable string into a trie
 * rooted by first letter and records the syllable's initial and final in an entries table indexed
 * by code, then builds the fuzzy table with no flags set. Lookups go through findNode, which walks
 * the trie with a binary search at each level and caches the last query and node. buildFuzzyTable
 * stores on each terminal node the codes of syllables reached by swapping the initial or final
 * under the enabled flags, and getCandidates returns that array.
 */
package com.renravio.ime;

import com.renravio.R;
import com.renravio.support.AppState;

import java.io.InputStreamReader;
import java.util.Scanner;

/**
 * Trie-based dictionary of pinyin syllables.
 * Reads from the res/raw/pinyins text resource.
 * Provides fuzzy matching of similar initials and finals.
 */
public final class PinyinDictionary {

    /**
     * Created lazily by getInstance; the constructor reads resources through
     * AppState.inputService, so that must be set before the first call.
     */
    private static PinyinDictionary instance = null;

    public static PinyinDictionary getInstance() {
        if (instance == null) {
            instance = new PinyinDictionary();
        }
        return instance;
    }

    // One entry per syllable code
    private PinyinEntry[] entries = new PinyinEntry[406];
    // Trie roots - one per initial letter
    private TrieNode[] roots = new TrieNode[26];

    // Fuzzy matching flags for initial consonants
    private int fuzzyFlags = 0;
    // Fuzzy matching flags for final vowels
    private int fuzzyFlagsFinal = 1;

    /**
     * Codes are handed out in line order starting at 0, so a line's position in the resource is
     * its code, and the resource may hold at most 406 lines, the size of entries.
     */
    private PinyinDictionary() {
        // Each line holds the code, its initial and its final, separated by spaces
        Scanner scanner = new Scanner(
                new InputStreamReader(
                        AppState.inputService.getResources().openRawResource(R.raw.pinyins)
                )
        );
        // Kept as a char because it is stored as the node's code and also indexes entries.
        char idx = 0;
        do {
            if (!scanner.hasNext()) break;
            String line = scanner.nextLine();
            String[] parts = line.split(" ");
            // Each line needs at least three space-separated fields: the full syllable string, its
            // initial and its final.
            insertEntry(parts[0], parts[1], parts[2], idx);
            idx++;
        } while (true);
        scanner.close();
        // With both flag sets zero, every entry's candidate array holds just its own code, so
        // getCandidates gives a usable result before any settings are applied.
        buildFuzzyTable(0, 0);
    }

    /**
     * Insert a pinyin code into the trie.
     */
    private void insertEntry(String pinyin, String initial, String syllableFinal, char code) {
        char firstChar = pinyin.charAt(0);
        if (firstChar == '\'') {
            firstChar = 'v'; // Apostrophe is stored under 'v'
        }
        // An apostrophe maps to index 'v' - 'a' = 21, and any other first character must be a
        // lowercase letter; for example "ba" goes under roots[1].
        int nodeIndex = firstChar - 'a';
        if (roots[nodeIndex] == null) {
            roots[nodeIndex] = new TrieNode(this);
            roots[nodeIndex].code = '\uffff';
            roots[nodeIndex].ch = (byte) firstChar;
            roots[nodeIndex].childCount = 0;
        }
        TrieNode currentNode = roots[nodeIndex];
        for (int i = 1; i < pinyin.length(); i++) {
            char currentChar = pinyin.charAt(i);
            if (currentNode.children == null) {
                currentNode.children = new TrieNode[6];
            }
            if (currentNode.childCount != 0) {
                // Only the most recently added child is compared, so a shared prefix is reused
                // only when the lines sharing it are adjacent. The resource must therefore be
                // ordered so that children are appended in ascending character order, which
                // findNode's binary search relies on.
                if (currentNode.children[currentNode.childCount - 1].ch == currentChar) {
                    currentNode = currentNode.children[currentNode.childCount - 1];
                    continue;
                }
                if (currentNode.children[currentNode.childCount - 1].ch > currentChar) {
                    System.out.println("ERROR");
                }
            }
            // Children arrays have six slots, so no node may gain more than six distinct next
            // letters.
            currentNode.children[currentNode.childCount] = new TrieNode(this);
            currentNode.childCount++;
            currentNode = currentNode.children[currentNode.childCount - 1];
            currentNode.code = '\uffff';
            currentNode.ch = (byte) currentChar;
            currentNode.childCount = 0;
        }
        // The last node gets the code even if it already has children, so one syllable can be a
        // prefix of another; the entry keeps a link to this node so buildFuzzyTable can reach it.
        currentNode.code = code;
        entries[code] = new PinyinEntry(this);
        entries[code].initialChars = initial.toCharArray();
        entries[code].finalChars = syllableFinal.toCharArray();
        entries[code].node = currentNode;
    }

    /**
     * One-entry cache for findNode: a repeated query returns the stored node without walking the
     * trie. Both fields change only on a successful walk, so a failed query leaves the previous
     * pair in place.
     */
    private TrieNode lastNode;
    private String lastQuery;

    /**
     * Traverse the trie to find the node for a given pinyin code.
     */
    private TrieNode findNode(String query) {
        if (query == null) return null;
        if (query.length() == 0) return null;
        // Compared with equals, so any string with the same characters hits the cache, not only
        // the same object.
        if (query.equals(lastQuery)) return lastNode;

        byte firstByte = (byte) query.charAt(0);
        if (firstByte == '\'') {
            firstByte = 'v'; // Apostrophe is stored under 'v'
        }
        int rootIndex = firstByte - 'a';
        // A first byte outside 'a'..'z' gives an index outside roots and returns null instead of
        // throwing.
        if (rootIndex < 0 || rootIndex >= roots.length) return null;

        TrieNode currentNode = roots[rootIndex];
        if (currentNode == null) return null;

        for (int i = 1; i < query.length(); i++) {
            byte currentByte = (byte) query.charAt(i);
            if (currentNode.children == null) return null;

            // Binary search for the character
            int left = 0;
            // Searches only the filled childCount slots; e.g. children b, g, n and byte 'n': mid 1
            // holds 'g', which is less, so left becomes 2 and mid 2 matches.
            int right = currentNode.childCount - 1;
            boolean found = false;
            while (left <= right) {
                int mid = (left + right) / 2;
                if (currentNode.children[mid].ch < currentByte) {
                    left = mid + 1;
                } else if (currentNode.children[mid].ch > currentByte) {
                    right = mid - 1;
                } else {
                    currentNode = currentNode.children[mid];
                    found = true;
                    break;
                }
            }
            if (!found) return null;
        }
        lastQuery = query;
        lastNode = currentNode;
        return currentNode;
    }

    /**
     * Get the syllable code for an exact pinyin code.
     */
    public final char lookupCode(String query) {
        TrieNode node = findNode(query);
        if (node == null) return '\uffff';
        return node.code;
    }

    /**
     * Get the string representation of an entry.
     */
    public final String getEntryString(char code) {
        // Codes at or beyond 406 give "error"; otherwise the entry's initial and final are joined,
        // with any part that starts with an apostrophe left out.
        if (code < 0 || code >= entries.length) return "error";
        return entries[code].toString();
    }

    /**
     * Get the fuzzy-match syllable codes for a query.
     */
    public final char[] getCandidates(String query) {
        // Returns the node's own array, not a copy; buildFuzzyTable sets it only on terminal
        // nodes, so a node that is only a prefix gives null.
        TrieNode node = findNode(query);
        if (node == null) return null;
        return node.candidates;
    }

    /**
     * Reused by every getChildChars call, so an array returned earlier is overwritten by the next
     * call.
     */
    private char[] candidateBuffer = new char[6];

    /**
     * Get the letters that can follow a query.
     */
    public final char[] getChildChars(String query) {
        TrieNode node = findNode(query);
        for (int i = 0; i < 6; i++) {
            candidateBuffer[i] = '\uffff';
        }
        if (node == null) return candidateBuffer;
        if (node.children != null) {
            for (int i = 0; i < 6; i++) {
                if (node.children[i] != null) {
                    candidateBuffer[i] = (char) node.children[i].ch;
                }
            }
        }
        return candidateBuffer;
    }

    /**
     * Check if a code is a valid pinyin syllable.
     */
    public final boolean isValidCode(String code) {
        return lookupCode(code) != '\uffff';
    }

    /**
     * Build the fuzzy matching table.
     * Pre-computes variant candidates for each pinyin entry.
     */
    public final void buildFuzzyTable(int fuzzyFlags, int fuzzyFlagsFinal) {
        // The table is rebuilt from scratch on each call, replacing every entry's candidates with
        // ones for these flags.
        this.fuzzyFlags = fuzzyFlags;
        this.fuzzyFlagsFinal = fuzzyFlagsFinal;

        // Sizes match the largest counts: an initial can match two swap rules (for example "l"
        // with bits 8 and 32 gains "n" and "r", giving three), while a final matches at most one,
        // so there are at most 3 × 2 = 6 combinations for tempBuffer.
        String[] initialVariants = new String[3];
        String[] finalVariants = new String[2];
        char[] tempBuffer = new char[6];

        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) continue;

            int initialCount = 0;
            int finalCount = 0;
            int tempIndex = 0;

            // Build initial consonant variants
            String initial = new String(entries[i].initialChars);
            initialVariants[initialCount++] = initial;
            // Initial bits: 1 swaps z/zh, 2 c/ch, 4 s/sh, 8 l/n, 16 f/h, 32 r/l; each swap works
            // in both directions.
            if ((fuzzyFlags & 1) != 0) {
                if (initial.equals("z")) {
                    initialVariants[initialCount++] = "zh";
                } else if (initial.equals("zh")) {
                    initialVariants[initialCount++] = "z";
                }
            }
            if ((fuzzyFlags & 2) != 0) {
                if (initial.equals("c")) {
                    initialVariants[initialCount++] = "ch";
                } else if (initial.equals("ch")) {
                    initialVariants[initialCount++] = "c";
                }
            }
            if ((fuzzyFlags & 4) != 0) {
                if (initial.equals("s")) {
                    initialVariants[initialCount++] = "sh";
                } else if (initial.equals("sh")) {
                    initialVariants[initialCount++] = "s";
                }
            }
            if ((fuzzyFlags & 8) != 0) {
                if (initial.equals("l")) {
                    initialVariants[initialCount++] = "n";
                } else if (initial.equals("n")) {
                    initialVariants[initialCount++] = "l";
                }
            }
            if ((fuzzyFlags & 16) != 0) {
                if (initial.equals("f")) {
                    initialVariants[initialCount++] = "h";
                } else if (initial.equals("h")) {
                    initialVariants[initialCount++] = "f";
                }
            }
            if ((fuzzyFlags & 32) != 0) {
                if (initial.equals("r")) {
                    initialVariants[initialCount++] = "l";
                } else if (initial.equals("l")) {
                    initialVariants[initialCount++] = "r";
                }
            }

            // Build final vowel variants
            String finalStr = new String(entries[i].finalChars);
            finalVariants[finalCount++] = finalStr;
            // Final bits: 1 swaps an/ang, 2 en/eng, 4 in/ing, 8 ian/iang, 16 uan/uang, each both
            // ways.
            if ((fuzzyFlagsFinal & 1) != 0) {
                if (finalStr.equals("an")) {
                    finalVariants[finalCount++] = "ang";
                } else if (finalStr.equals("ang")) {
                    finalVariants[finalCount++] = "an";
                }
            }
            if ((fuzzyFlagsFinal & 2) != 0) {
                if (finalStr.equals("en")) {
                    finalVariants[finalCount++] = "eng";
                } else if (finalStr.equals("eng")) {
                    finalVariants[finalCount++] = "en";
                }
            }
            if ((fuzzyFlagsFinal & 4) != 0) {
                if (finalStr.equals("in")) {
                    finalVariants[finalCount++] = "ing";
                } else if (finalStr.equals("ing")) {
                    finalVariants[finalCount++] = "in";
                }
            }
            if ((fuzzyFlagsFinal & 8) != 0) {
                if (finalStr.equals("ian")) {
                    finalVariants[finalCount++] = "iang";
                } else if (finalStr.equals("iang")) {
                    finalVariants[finalCount++] = "ian";
                }
            }
            if ((fuzzyFlagsFinal & 16) != 0) {
                if (finalStr.equals("uan")) {
                    finalVariants[finalCount++] = "uang";
                } else if (finalStr.equals("uang")) {
                    finalVariants[finalCount++] = "uan";
                }
            }

            // With any variant present, every initial-final pairing is looked up and only those
            // that name a syllable in the trie are kept; e.g. "z" with "an" under initial bit 1
            // and final bit 1 tries "zan", "zang", "zhan", "zhang" in that order. The first
            // pairing is always the entry's own initial and final.
            if (initialCount != 1 || finalCount != 1) {
                // Generate all combinations and look up each
                for (int a = 0; a < initialCount; a++) {
                    for (int b = 0; b < finalCount; b++) {
                        char combined = lookupCode(initialVariants[a] + finalVariants[b]);
                        if (combined != '\uffff') {
                            tempBuffer[tempIndex++] = combined;
                        }
                    }
                }
                entries[i].node.candidates = new char[tempIndex];
                for (int a = 0; a < tempIndex; a++) {
                    entries[i].node.candidates[a] = tempBuffer[a];
                }
            } else {
                // With no variant the lookups are skipped and the node's own code is the only
                // candidate.
                entries[i].node.candidates = new char[1];
                entries[i].node.candidates[0] = entries[i].node.code;
            }
        }
        // Requests a collection after the rebuild, when the previous candidate arrays and
        // temporary strings are no longer referenced.
        System.gc();
    }
}
