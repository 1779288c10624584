package com.renravio.ime;

/**
 * Pinyin dictionary entry containing the
 * initial and the final of a syllable
 * and its trie node.
 */
final class PinyinEntry {

    final PinyinDictionary owner;

    PinyinEntry(PinyinDictionary dict) {
        this.owner = dict;
    }

    char[] initialChars; // initial of the syllable
    char[] finalChars;  // final of the syllable
    TrieNode node;      // reference to the trie node

    /**
     * Get the pinyin string representation.
     */
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        if (initialChars[0] != '\'') {
            sb.append(initialChars);
        }
        if (finalChars[0] != '\'') {
            sb.append(finalChars);
        }
        return sb.toString();
    }
}
