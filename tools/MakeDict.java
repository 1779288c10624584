/*
 * Reads tools/dict.txt once into token arrays, then writes a sorted syllable list, a syllable trie
 * of 16-byte node records, each node's hanzi page, a root table of first-level node offsets, and a
 * hashed lexicon. The "s" lines are handled first, because trie keys and root-table slots are a
 * syllable's index in the sorted code list. Nodes are numbered breadth first before any record is
 * written, so each record's first-child offset is already known. All output is built in memory and
 * written at the end, to paths relative to the working directory.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes the keyboard's dictionary from tools/dict.txt (its header tells the format): the syllable
 * list res/raw/pinyins and the data files proot.dat, pnode.dat, phanzi.dat and plx.dat, in the
 * big-endian layouts that RootTable, NodeReader, HanziReader and LexiconReader read.
 * Run from the project's root: java tools/MakeDict.java
 */
public final class MakeDict {

    /** A node of the syllable trie: its page of hanzi texts, best first, its score and children. */
    static final class Node {
        /**
         * The syllable's index in the sorted code list, stored as a char.
         */
        char key;
        /**
         * Taken from the last entry line whose syllables end at this node; earlier scores are
         * overwritten.
         */
        int score;
        /**
         * Hanzi texts from every line ending here, appended in file order.
         */
        List<String> page = new ArrayList<>();
        TreeMap<Character, Node> children = new TreeMap<>();
        /**
         * Byte offset of this node's record in pnode.dat: its breadth-first index times 16.
         */
        int offset;
    }

    public static void main(String[] args) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("tools/dict.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                // Splitting on runs of spaces after trimming means extra spacing between tokens
                // doesn't create empty tokens.
                lines.add(line.trim().split(" +"));
            }
        }
        // The syllable codes are the line numbers of the sorted list; syllables with no initial
        // are written with an apostrophe in front.
        TreeMap<String, String> pinyins = new TreeMap<>();
        for (String[] parts : lines) {
            if (parts[0].equals("s")) {
                // Duplicate syllables collapse into one key, and because the apostrophe sorts
                // before every letter, initial-less syllables get the lowest codes.
                pinyins.put(code(parts[2]), parts[2]);
            }
        }
        List<String> codes = new ArrayList<>(pinyins.keySet());
        StringBuilder list = new StringBuilder();
        for (String code : codes) {
            // "zhang" gives "zh" and "ang", "ni" gives "n" and "i", and "'ai" gives "'" and "ai".
            String initial = code.startsWith("'") ? "'" : code.replaceAll("^([zcs]h|[^aeiouv]).*", "$1");
            String rest = code.substring(initial.length());
            list.append(code).append(' ').append(initial).append(' ').append(rest).append('\n');
        }

        Node root = new Node();
        TreeMap<Character, List<String>> next = new TreeMap<>();
        for (String[] parts : lines) {
            if (parts[0].equals("n")) {
                // An "n" line keys a lexicon entry by one character, with "_" meaning a space; its
                // remaining tokens are the entry's words.
                next.put(parts[1].equals("_") ? ' ' : parts[1].charAt(0),
                        List.of(parts).subList(2, parts.length));
                continue;
            }
            Node node = root;
            int i = 2;
            // After the score, the leading all-lowercase tokens are syllables; the first token
            // that isn't starts the hanzi texts.
            for (; i < parts.length && parts[i].matches("[a-z]+"); i++) {
                // indexOf returns -1 for an unknown syllable, which the cast turns into 0xFFFF,
                // the value checked next.
                char key = (char) codes.indexOf(code(parts[i]));
                if (key == (char) -1) {
                    throw new IllegalArgumentException("no syllable " + parts[i]);
                }
                node = node.children.computeIfAbsent(key, k -> new Node());
                node.key = key;
            }
            node.score = Integer.parseInt(parts[1]);
            node.page.addAll(List.of(parts).subList(i, parts.length));
        }

        // Nodes are laid out table by table, breadth first: the roots first, then each node's
        // children, so that every child table is contiguous and sorted by key.
        List<Node> order = new ArrayList<>();
        List<Node> queue = new ArrayList<>(List.of(root));
        for (int q = 0; q < queue.size(); q++) {
            for (Node child : queue.get(q).children.values()) {
                // A record is char key, int page, int score, char child count and int first child:
                // 2 + 4 + 4 + 2 + 4 = 16 bytes, so the third node laid out starts at 32.
                child.offset = order.size() * 16;
                order.add(child);
                queue.add(child);
            }
        }
        ByteArrayOutputStream hanziBytes = new ByteArrayOutputStream();
        DataOutputStream hanzi = new DataOutputStream(hanziBytes);
        ByteArrayOutputStream nodeBytes = new ByteArrayOutputStream();
        DataOutputStream nodes = new DataOutputStream(nodeBytes);
        for (Node node : order) {
            int page = -1;
            if (!node.page.isEmpty()) {
                page = hanzi.size();
                // Only the first text's length is written, and the texts follow with no
                // separators, so every text on a page is taken to have that length.
                hanzi.writeChar(node.page.get(0).length());
                hanzi.writeChar(node.page.size());
                for (int i = 0; i < node.page.size(); i++) {
                    hanzi.writeChars(node.page.get(i));
                    // Weights count down from the page size: a page of three texts gets 3, 2 and
                    // 1.
                    hanzi.writeInt(node.page.size() - i);
                }
            }
            nodes.writeChar(node.key);
            nodes.writeInt(page);
            nodes.writeInt(node.score);
            nodes.writeChar(node.children.size());
            // Since siblings are contiguous, child i of a node is found at the first-child offset
            // plus 16 * i; -1 marks a leaf.
            nodes.writeInt(node.children.isEmpty() ? -1 : node.children.firstEntry().getValue().offset);
        }
        ByteArrayOutputStream rootBytes = new ByteArrayOutputStream();
        DataOutputStream roots = new DataOutputStream(rootBytes);
        // One 4-byte slot per code, indexed by the code itself; every syllable must begin at least
        // one entry line, or get returns null and the run stops there.
        for (char key = 0; key < codes.size(); key++) {
            roots.writeInt(root.children.get(key).offset);
        }

        // plx.dat: the offset of the bucket table, the entries, the buckets (key % 100), the table.
        ByteArrayOutputStream lexiconBytes = new ByteArrayOutputStream();
        DataOutputStream lexicon = new DataOutputStream(lexiconBytes);
        // Patched with the bucket table's offset once that table is written.
        lexicon.writeInt(0);
        Map<Character, Integer> entries = new TreeMap<>();
        for (Map.Entry<Character, List<String>> entry : next.entrySet()) {
            entries.put(entry.getKey(), lexicon.size());
            // The end offset is computed before the words are written: 4 bytes for itself plus 2
            // bytes per char and per trailing space, so an entry at 4 with "的" and "了吗" ends at 4
            // + 4 + 4 + 6 = 18.
            int end = lexicon.size() + 4;
            for (String word : entry.getValue()) {
                end += 2 * (word.length() + 1);
            }
            lexicon.writeInt(end);
            for (String word : entry.getValue()) {
                lexicon.writeChars(word + " ");
            }
        }
        int[] buckets = new int[100];
        for (int b = 0; b < 100; b++) {
            buckets[b] = lexicon.size();
            List<Character> keys = new ArrayList<>();
            for (char key : entries.keySet()) {
                // 'a' (97) and the char 197, for example, share bucket 97; within a bucket keys
                // stay ascending because entries is a TreeMap.
                if (key % 100 == b) {
                    keys.add(key);
                }
            }
            lexicon.writeInt(keys.size());
            for (char key : keys) {
                lexicon.writeChar(key);
                lexicon.writeInt(entries.get(key));
            }
        }
        // A reader goes from the header to this table, reads the int at table + 4 * (key % 100) to
        // reach the bucket, and then scans its 6-byte key and offset pairs.
        int table = lexicon.size();
        for (int offset : buckets) {
            lexicon.writeInt(offset);
        }
        byte[] lexiconData = lexiconBytes.toByteArray();
        // The header bytes were already written, so the offset is patched in by hand in the same
        // big-endian order that DataOutputStream uses.
        lexiconData[0] = (byte) (table >>> 24);
        lexiconData[1] = (byte) (table >>> 16);
        lexiconData[2] = (byte) (table >>> 8);
        lexiconData[3] = (byte) table;

        Files.write(Path.of("src/main/res/raw/pinyins"), list.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(Path.of("src/main/assets/proot.dat"), rootBytes.toByteArray());
        Files.write(Path.of("src/main/assets/pnode.dat"), nodeBytes.toByteArray());
        Files.write(Path.of("src/main/assets/phanzi.dat"), hanziBytes.toByteArray());
        Files.write(Path.of("src/main/assets/plx.dat"), lexiconData);
    }

    private static String code(String syllable) {
        // Only syllables starting with a, e or o get the apostrophe: "ai" becomes "'ai", while
        // "ni" stays as it is.
        return "aeo".indexOf(syllable.charAt(0)) >= 0 ? "'" + syllable : syllable;
    }
}
