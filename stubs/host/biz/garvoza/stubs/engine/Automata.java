// Stand-in for libnavi.so: the Hangul automata behind InputAutomata, GetAutomataString and
// FinishAutomataWithoutInput, for fatosInputMethod's two keypads (Naratgul and Chunjiin, the type
// SetAutomataType set). It keeps the jamo typed for the syllable being composed, in the order typed,
// and hands the syllable over as completed when a key no longer fits it.
package biz.garvoza.stubs.engine;

import java.util.ArrayList;
import java.util.List;

final class Automata {
    // fatosInputMethod's action bits.
    static final int NONE = 0, COMPOSITION = 1, COMPLETE = 1 << 1, USE_INPUT = 1 << 2, APPEND = 1 << 3;

    /** The letters of keys '0'..'9' on Naratgul (type 0) and Chunjiin (1); a repeat steps along them. */
    private static final String[][] KEYS = {
            {"ㅡ", "ㄱ", "ㄴ", "ㅏㅓ", "ㄹ", "ㅁ", "ㅗㅜ", "ㅅ", "ㅇ", "ㅣ"},
            {"ㅇㅁ", "ㅣ", "ㆍ", "ㅡ", "ㄱㅋㄲ", "ㄴㄹ", "ㄷㅌㄸ", "ㅂㅍㅃ", "ㅅㅎㅆ", "ㅈㅊㅉ"}};
    /** Pairs: Naratgul's Stroke and Double turn the first jamo into the second. */
    private static final String STROKE = "ㄱㅋㄴㄷㄷㅌㅁㅂㅂㅍㅅㅈㅈㅊㅇㅎㅏㅑㅓㅕㅗㅛㅜㅠ";
    private static final String DOUBLE = "ㄱㄲㄷㄸㅂㅃㅅㅆㅈㅉ";
    /** Triples: a vowel and a part joining into the third; Chunjiin builds its vowels of ㅣ ㆍ ㅡ. */
    private static final String VOWELS = "ㅗㅏㅘㅘㅣㅙㅗㅣㅚㅜㅏㅝㅜㅓㅝㅝㅣㅞㅜㅣㅟㅡㅣㅢㅏㅣㅐㅓㅣㅔㅑㅣㅒㅕㅣㅖ";
    private static final String CHUNJIIN_VOWELS = "ㅣㆍㅏㅏㆍㅑㆍㅣㅓㆍㆍᆢᆢㅣㅕㆍㅡㅗᆢㅡㅛㅡㆍㅜㅜㆍㅠㅠㅣㅝㅚㆍㅘ";
    /** Triples: two finals joining into the third. */
    private static final String FINAL_PAIRS = "ㄱㅅㄳㄴㅈㄵㄴㅎㄶㄹㄱㄺㄹㅁㄻㄹㅂㄼㄹㅅㄽㄹㅌㄾㄹㅍㄿㄹㅎㅀㅂㅅㅄ";
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String FINALS = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

    private static final List<Character> jamo = new ArrayList<>();
    private static String completed = "";
    private static int lastKey = -1;

    private Automata() {
    }

    /** InputAutomata: nType 0 Backspace, 1 AddStroke, 2 DoubleConsonant, 3 a key '0'..'9'. */
    static int input(int type, int code) {
        int repeat = lastKey;
        lastKey = type == 3 ? code : -1;
        char last = jamo.isEmpty() ? 0 : jamo.get(jamo.size() - 1);
        if (type == 0) {
            if (last == 0) {
                return NONE;
            }
            jamo.remove(jamo.size() - 1);
            return COMPOSITION;
        } else if (type != 3) {
            char to = join(type == 1 ? STROKE : DOUBLE, 2, last, last);
            return to == 0 ? NONE : replace(to);
        } else if (code < '0' || code > '9' || Engine.automataType > 1) {
            return USE_INPUT;
        }
        String letters = KEYS[Engine.automataType][code - '0'];
        int at = letters.indexOf(last);
        if (code == repeat && at >= 0 && letters.length() > 1) {
            return replace(letters.charAt((at + 1) % letters.length()));
        }
        return add(letters.charAt(0), last != 0);
    }

    /** GetAutomataString: the last completed syllable, or the one in composition. */
    static String string(boolean complete) {
        return complete ? completed : syllable(jamo);
    }

    /** FinishAutomataWithoutInput and the engine's reset: the composition ends where it stands. */
    static void reset() {
        jamo.clear();
        completed = "";
        lastKey = -1;
    }

    private static int replace(char to) {
        jamo.remove(jamo.size() - 1);
        return add(to, true);
    }

    /**
     * Adds a jamo to the syllable; one that does not fit completes it and starts the next, which a
     * vowel starts with the syllable's last final. shown: the composition is in the text already.
     */
    private static int add(char j, boolean shown) {
        jamo.add(j);
        if (syllable(jamo) != null) {
            return shown ? COMPOSITION : COMPOSITION | APPEND;
        }
        jamo.remove(jamo.size() - 1);
        boolean move = INITIALS.indexOf(j) < 0 && jamo.size() > 1
                && INITIALS.indexOf(jamo.get(jamo.size() - 1)) >= 0;
        List<Character> done = jamo.subList(0, move ? jamo.size() - 1 : jamo.size());
        completed = syllable(done);
        done.clear();
        jamo.add(j);
        return COMPOSITION | COMPLETE | APPEND;
    }

    /** The one character the jamo make (0xAC00 + (initial * 21 + medial) * 28 + final), or null. */
    private static String syllable(List<Character> parts) {
        int n = parts.size();
        if (n == 0) {
            return "";
        }
        int initial = INITIALS.indexOf(parts.get(0));
        int i = initial < 0 ? 0 : 1;
        char vowel = 0;
        for (; i < n && INITIALS.indexOf(parts.get(i)) < 0; i++) {
            String vowels = Engine.automataType == 1 ? VOWELS + CHUNJIIN_VOWELS : VOWELS;
            vowel = vowel == 0 ? parts.get(i) : join(vowels, 3, vowel, parts.get(i));
            if (vowel == 0) {
                return null;
            }
        }
        if (vowel == 0) {
            return n == 1 ? String.valueOf(parts.get(0)) : null;
        }
        if (initial < 0 || vowel < 'ㅏ' || vowel > 'ㅣ') { // a vowel alone, or Chunjiin's ㆍ and ᆢ
            return i == n ? String.valueOf(vowel) : null;
        }
        int last = FINALS.indexOf(i == n ? ' ' : i == n - 1 ? parts.get(i)
                : i == n - 2 ? join(FINAL_PAIRS, 3, parts.get(i), parts.get(i + 1)) : 0);
        return last < 0 ? null : String.valueOf((char) (0xAC00 + (initial * 21 + vowel - 'ㅏ') * 28 + last));
    }

    /** The last of the group of n in the table that starts with a (then b, for n = 3), or 0. */
    private static char join(String table, int n, char a, char b) {
        for (int i = 0; i < table.length(); i += n) {
            if (table.charAt(i) == a && (n == 2 || table.charAt(i + 1) == b)) {
                return table.charAt(i + n - 1);
            }
        }
        return 0;
    }
}
