package com.renravio.ime;

/**
 * Trie node for pinyin dictionary lookup.
 * Each node represents a character in the pinyin sequence.
 */
final class TrieNode {

    final PinyinDictionary owner;

    TrieNode(PinyinDictionary dict) {
        this.owner = dict;
    }

    /**
     * Kept in ascending ch order because findNode binary-searches them.
     */
    TrieNode[] children;
    char code;          // syllable code if this is a terminal node, else '\uffff'
    char[] candidates;  // fuzzy match candidates
    byte ch;            // this node's character byte
    int childCount;     // number of children
}
