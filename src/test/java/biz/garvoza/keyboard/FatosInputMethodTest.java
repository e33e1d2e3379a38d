/*
 * Drives the one-handed keypad through touch events on its KeyboardView in a bare Robolectric
 * activity, then checks the EditText it types into. Every test first calls open, which builds a
 * fresh screen and keypad for one automata type and input type. tap then presses a key on
 * whichever keyboard is showing at that moment, so mode keys change what later taps can hit. The
 * results checked are the field's text, the keypad's visibility, the first key's label and
 * NaviInterface's Korean-mode flag.
 */
package biz.garvoza.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import biz.garvoza.R;
import biz.garvoza.navi.NaviInterface;

/**
 * The keypad as a screen uses it: the screen includes layout keyboard_fatos_onehand, builds a
 * fatosInputMethod and registers its text field; the user taps the field and the keys. The engine
 * stand-in's automata composes the Hangul keypads' syllables.
 */
@RunWith(RobolectricTestRunner.class)
public class FatosInputMethodTest {

    private Activity activity;
    private EditText field;
    private GenericKeyboardView keys;
    private fatosInputMethod keypad;

    /**
     * Each call builds a new activity and keypad. The automata type is saved before the keypad is
     * constructed, and the field is registered before it takes focus. Idling the main looper then
     * runs whatever the focus change posted, so the assertions see the keypad as it is after
     * focus.
     */
    private void open(int automataType, int inputType) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        field.setInputType(inputType);
        root.addView(field);
        LayoutInflater.from(activity).inflate(R.layout.keyboard_fatos_onehand, root, true);
        activity.setContentView(root);
        fatosInputMethod.saveHangulAutomataType(activity, automataType);
        keypad = new fatosInputMethod(activity);
        keypad.registerEditText(field);
        keys = activity.findViewById(R.id.keyboardview);
        field.requestFocus();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the key's middle, as KeyboardView reads it. */
    private void tap(int code) {
        // The first key whose primary code matches is pressed. A char argument such as '1' is
        // matched by its character code.
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                float x = k.x + k.width / 2f;
                float y = k.y + k.height / 2f;
                long t = SystemClock.uptimeMillis();
                keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // Both events carry the same down time, with the up 50 ms after it, so the view
                // sees one short tap at the key's centre.
                keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + code + " on the keyboard shown");
    }

    private String firstLabel() {
        // The first key's label tells which keyboard is up: ㄱ for Naratgul, ㅣ for Chunjiin, 1 for
        // numbers.
        return keys.getKeyboard().getKeys().get(0).label.toString();
    }

    @Test
    public void naratgulKeypadTypesDeletesHidesAndOffersTheTextAgain() {
        open(fatosInputMethod.AUTOMATA_NARATGUL, InputType.TYPE_CLASS_TEXT);

        assertTrue(keypad.isShow());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_fatos_onehand).getVisibility());
        assertEquals("ㄱ", firstLabel());
        assertTrue(keys.getWidth() > 0);
        assertTrue(NaviInterface.IsAutomataKoreanMode());

        // 1 then 3 compose 가; the first > closes it and the second types a space. 2 followed by
        // Delete leaves nothing behind, so the field reads '가 '.
        tap('1');
        tap('3');
        tap('>'); // ends the syllable
        tap('>'); // space
        tap('2');
        tap(Keyboard.KEYCODE_DELETE);
        assertEquals("가 ", field.getText().toString());
        tap('4');

        // Cancel hides the keypad and sets its layout to GONE. The text typed so far, '가 ㄹ' with ㄹ
        // from key 4, is kept for the candidate strip.
        tap(Keyboard.KEYCODE_CANCEL);
        assertFalse(keypad.isShow());
        assertEquals(View.GONE, activity.findViewById(R.id.keyboard_fatos_onehand).getVisibility());

        // Shown again, it offers the last text typed on this screen; a tap puts it in the field.
        field.setText("");
        // With the field emptied, a click shows the keypad again. Clicking the candidate writes
        // that text back into the field.
        field.performClick();
        TextView candidate = activity.findViewById(R.id.fmp_text_candidate);
        assertEquals("가 ㄹ", candidate.getText().toString());
        candidate.performClick();
        assertEquals("가 ㄹ", field.getText().toString());
    }

    /**
     * Each Hangul keypad's keys in turn ('<' is Delete; '>' ends a syllable, and with none a space)
     * and the field after them: Delete on the empty field, 한국 서울역, on Naratgul 카 까 by Stroke and
     * Double, and 간 less its last jamo.
     */
    @Test
    public void hangulKeypadsComposeSyllables() {
        // This local array shadows the keys field, but tap still uses the keyboard view. Both
        // arrays are indexed by the automata type itself, so each type constant must equal the
        // index of its row.
        String[] keys = {"<8.321661>>7338664833.1>>1.3>>1,3>>132<", "<881254324>>8210325502214>>4125<"};
        String[] texts = {"한국 서울역 카 까 가", "한국 서울역 가"};
        for (int type : new int[] {fatosInputMethod.AUTOMATA_NARATGUL, fatosInputMethod.AUTOMATA_CHUNJIIN}) {
            open(type, InputType.TYPE_CLASS_TEXT);
            // '<' maps to KEYCODE_DELETE; every other char is tapped by its own code.
            for (char c : keys[type].toCharArray()) {
                tap(c == '<' ? Keyboard.KEYCODE_DELETE : c);
            }
            assertEquals(texts[type], field.getText().toString());
        }
    }

    @Test
    public void modeKeysSwitchLettersShiftAndNumbers() {
        open(fatosInputMethod.AUTOMATA_CHUNJIIN, InputType.TYPE_CLASS_TEXT);
        assertEquals("ㅣ", firstLabel());
        Keyboard korean = keys.getKeyboard();

        // ALT swaps the Korean letters for English and clears the Korean flag. Shift then makes
        // the next letter upper case, so key 2 types A.
        tap(Keyboard.KEYCODE_ALT); // 한/A
        assertFalse(NaviInterface.IsAutomataKoreanMode());
        tap(Keyboard.KEYCODE_SHIFT);
        tap('2');
        assertEquals("A", field.getText().toString());

        // Shift lasts one letter; the same key within the multi-tap time cycles the letter.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("2 abc", keys.getKeyboard().getKeys().get(1).label.toString());
        // Two quick taps cycle a to b. After the 1 s pause, a third tap starts a new letter a,
        // which gives Aba.
        tap('2');
        tap('2');
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        tap('2');
        assertEquals("Aba", field.getText().toString());

        tap(Keyboard.KEYCODE_MODE_CHANGE); // 123
        tap('5');
        tap(Keyboard.KEYCODE_MODE_CHANGE); // back to the letters
        tap(',');
        assertEquals("Aba5,", field.getText().toString());

        tap(Keyboard.KEYCODE_ALT);
        // ALT brings back the very Keyboard object shown at start, not a rebuilt one.
        assertSame(korean, keys.getKeyboard());
        assertTrue(NaviInterface.IsAutomataKoreanMode());
    }

    @Test
    public void numberFieldOpensOnTheNumberKeypad() {
        open(fatosInputMethod.AUTOMATA_NARATGUL, InputType.TYPE_CLASS_NUMBER);

        assertEquals("1", firstLabel());
        tap('4');
        tap('0');
        assertEquals("40", field.getText().toString());
    }

    @Test
    public void textFieldAfterANumberFieldGetsTheHangulKeypadBack() {
        open(fatosInputMethod.AUTOMATA_NARATGUL, InputType.TYPE_CLASS_NUMBER);
        assertEquals("1", firstLabel());

        // The second field goes in at index 1, between the first field and the inflated keypad
        // layout. Once registered and focused, it must move the keypad off the digits and back to
        // Naratgul letters.
        EditText name = new EditText(activity);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        ((ViewGroup) field.getParent()).addView(name, 1);
        keypad.registerEditText(name);
        name.requestFocus();
        ShadowLooper.idleMainLooper();

        assertEquals("ㄱ", firstLabel());
    }

    @Test
    public void qwertyLeavesTypingToThePlatformKeyboard() {
        open(fatosInputMethod.AUTOMATA_QWERTY, InputType.TYPE_CLASS_TEXT);

        // With QWERTY saved, the keypad stays hidden, and a click on the field brings up the
        // system soft keyboard through InputMethodManager.
        assertFalse(keypad.isShow());
        field.performClick();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
