/*
 * Provides an in-app on-screen keyboard for the activity's EditText fields, built on the platform
 * KeyboardView with alphabet, shifted, numeric and Korean layouts, and leaves Hangul syllable
 * composition to a native automata reached through NaviInterface. Fields registered with
 * registerEditText show or hide the keyboard on focus and touch; showCustomKeyboard builds the
 * layouts once the view has been measured, and every key then goes through
 * keyActionListener.onKey. onKey handles control keys and separators itself and sends other keys
 * to handleCharacter2, which routes digit codes to handleHangul, handleNumber or handleAlphabet
 * depending on the layout on screen. The shown layout, the native Korean/alpha mode flag, the
 * expected caret in cursorPosition and the multi-tap timer state must be kept in step by every
 * path that changes one of them. The last typed text is stored per activity class in
 * SharedPreferences and offered back through the candidate view.
 */
package biz.garvoza.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NaviDto.DtoInputAutomataReq;
import biz.garvoza.navi.NaviInterface;

/**
 * One instance serves one activity; either constructor finds the keyboard views, forces the native
 * automata into Korean mode and installs the key listener.
 */
public class fatosInputMethod
{
    /**
     * Bit flags returned by NaviInterface.InputAutomata and tested with & in updateComposition,
     * handleHangul and handleBackspace; -1 has every bit set, so it also passes each of those
     * tests.
     */
    public static final int ACTION_ERROR = -1;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_UPDATE_COMPOSITIONSTR = 1 << 0;
    public static final int ACTION_UPDATE_COMPLETESTR = 1 << 1;
    public static final int ACTION_USE_INPUT_AS_RESULT = 1 << 2;
    public static final int ACTION_APPEND = 1 << 3;

    /**
     * SharedPreferences file and key holding the stored automata type, read by
     * getHangulAutomataType and written by saveHangulAutomataType.
     */
    public final static String HANGUL_AUTOMATA_KEY = "hangul_automata_key";
    public final static String HANGUL_AUTOMATA_TYPE = "hangul_automata_type";
    /**
     * Stored automata types. With AUTOMATA_QWERTY, the default, the platform keyboard types.
     */
    public final static int AUTOMATA_NARATGUL = 0;
    public final static int AUTOMATA_CHUNJIIN = 1;
    public final static int AUTOMATA_QWERTY = 2;

    /**
     * Preferences file for the last typed text; its entries are keyed by the activity's simple
     * class name, not by RECENT_INPUTTEXT_DATA.
     */
    public static final String RECENT_INPUTTEXT_KEY = "recent_inputtext_key";
    public static final String RECENT_INPUTTEXT_DATA = "recent_inputtext_data";
    /**
     * Whole field text after the last character key; hideCustomKeyboard saves it when it is
     * non-empty and then clears it.
     */
    public String recentInputText = "";

    private Activity activity;
    private RelativeLayout oneHandLayout;
    private GenericKeyboardView keyboardView; // 0. one hand
    private TextView candidateView;

    private GenericKeyboard alphabetKeyboard; // A. alphabet
    private GenericKeyboard shiftedKeyboard; // A2. alphabet + shift
    private GenericKeyboard numberKeyboard; // B. numeric
    /**
     * Null while the numeric layout is up only because the field's input type asked for it, which
     * showCustomKeyboard relies on to tell that case apart from a 123-key switch.
     */
    private GenericKeyboard previousKeyboard; // keyboard to return to from the numeric one
    private GenericKeyboard koreanKeyboard; // C. Korean

    /**
     * Letter or punctuation last produced by the multi-tap cycle in handleAlphabet; -1 after
     * resetComposition, so the next press starts a new cycle.
     */
    private int lastPrimaryCode;
    private int automataType = AUTOMATA_NARATGUL;

    /**
     * Measured keyboard view size, written by the layout listener and reused when the alphabet
     * layout is rebuilt lazily; static, so shared by every instance.
     */
    public static int keyboardview_width;
    public static int keyboardview_height;

    /**
     * Caret position this code expects after its last edit; onKey finishes any native composition
     * when the real selection start differs, so a syllable is never continued at a caret the user
     * has moved.
     */
    private int cursorPosition = 0;

    /**
     * The context must be an FMBaseActivity or the cast throws. The native instance is created
     * before any NaviInterface call, and the stored type is read, which also pushes it to the
     * native side.
     */
    public fatosInputMethod(Context context, View v) {
        activity = (FMBaseActivity)context;
        NativeInterface.CreateInstance(context);

        automataType = getHangulAutomataType(context);
        NaviInterface.FinishAutomataWithoutInput();
        if( NaviInterface.IsAutomataKoreanMode() == false )
            NaviInterface.ToggleAutomataMode();

        oneHandLayout = v.findViewById(R.id.keyboard_fatos_onehand);
        keyboardView = v.findViewById(R.id.keyboardview);

        candidateView = v.findViewById(R.id.fmp_text_candidate);
        // Tapping the candidate replaces the whole field text with it and puts the caret at the
        // end; an empty candidate does nothing.
        candidateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                EditText inputField = getCurrentEditText();
                if( inputField != null )
                {
                    String candidate = candidateView.getText().toString();
                    if( !candidate.equals("") )
                    {
                        inputField.setText(candidate);
                        inputField.setSelection(candidate.length());
                    }
                }
            }
        });

        // Needs keyboardView already found, because hideCustomKeyboard reaches resetComposition,
        // which reads the view's current keyboard.
        hideCustomKeyboard(); // starts off hidden

        // not to show keyboard view preview
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);

        // Keeps the platform keyboard from opening by itself when the window gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Falls back to AUTOMATA_QWERTY when nothing is stored, and as a side effect hands the type to
     * the native automata, so every call also re-syncs the native side.
     */
    public static int getHangulAutomataType(Context context) {
        SharedPreferences pref = context.getSharedPreferences( HANGUL_AUTOMATA_KEY, Context.MODE_PRIVATE );
        int nDefaultAutomataType = AUTOMATA_QWERTY;

        int nAutomataType = nDefaultAutomataType;
        if( pref.contains( HANGUL_AUTOMATA_TYPE ) == true ) {
            nAutomataType = pref.getInt(HANGUL_AUTOMATA_TYPE, nDefaultAutomataType);
        }
        NaviInterface.SetAutomataType( nAutomataType );
        return nAutomataType;
    }

    /**
     * commit writes synchronously; neither the native side nor the built layouts change here, and
     * the next showCustomKeyboard notices the new type by comparing it with the previous one.
     */
    public static void saveHangulAutomataType( Context context, int nAutomataType ) {
        SharedPreferences.Editor edit = context.getSharedPreferences( HANGUL_AUTOMATA_KEY, Context.MODE_PRIVATE ).edit();
        edit.putInt( HANGUL_AUTOMATA_TYPE, nAutomataType );
        edit.commit();
    }

    /**
     * Only a focused view whose runtime class is exactly EditText qualifies; a subclass of
     * EditText or no focus yields null. onKey applies the same exact-class test.
     */
    public EditText getCurrentEditText()
    {
        View currentFocus = activity.getWindow().getCurrentFocus();
        if( currentFocus == null )
            return null;

        Class<?> editTextClass = currentFocus.getClass();
        if( editTextClass == EditText.class )
            return (EditText)currentFocus;

        return null;
    }

    /**
     * Maps a touch to a character offset: for example a touch at x=120 with 20 px left padding and
     * no scroll becomes x=100 inside the text, and the layout turns the line and x into an offset.
     * The TextView must already have a layout.
     */
    public int getOffset(TextView textView, MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Do TextView-specific pixel offset calculations
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        // Then use layout to convert virtual coordinates to character offset
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        return layout.getOffsetForHorizontal(line, x);
    }

    /**
     * Returns null when this activity class has nothing stored; the context picks the preferences
     * file but the key always comes from the owning activity.
     */
    public String getRecentInputText( Context context ) {
        SharedPreferences pref = context.getSharedPreferences( RECENT_INPUTTEXT_KEY, Context.MODE_PRIVATE );

        String strClassName = activity.getClass().getSimpleName();

        if( pref.contains( strClassName ) == true )
            return pref.getString( strClassName, null );
        
        return null;
    }

    /**
     * Hides only the enclosing layout and disables the view, so isShow reports false; keyboardView
     * itself keeps its visibility.
     */
    public void hideCustomKeyboard() {
        if( recentInputText.equals("") == false )
            saveRecentInputText(activity, recentInputText);

        recentInputText = "";
        resetComposition();
        oneHandLayout.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * Builds all layouts at the measured size; the Korean layout is built only for the Chunjiin
     * and Naratgul types, so under QWERTY koreanKeyboard keeps whatever it held before, null at
     * first.
     */
    public void initKeyboard( int width, int height ) {
        automataType = getHangulAutomataType( activity );

        alphabetKeyboard = new GenericKeyboard(activity, R.xml.alphakey, 0, width, height);

        shiftedKeyboard = new GenericKeyboard(activity, R.xml.alphakey_shifted, 0, width, height);

        numberKeyboard = new GenericKeyboard(activity, R.xml.numberkey, 0, width, height);

        if (automataType == AUTOMATA_CHUNJIIN) {
            koreanKeyboard = new GenericKeyboard(activity, R.xml.chunjiinkey, 0, width, height);
        }
        else if (automataType == AUTOMATA_NARATGUL) {
            koreanKeyboard = new GenericKeyboard(activity, R.xml.naratgulkey, 0, width, height);
        }

        previousKeyboard = null;
        // Lets showCustomKeyboard skip the layout listener on later shows.
        isKeyboardAvailable = true;

        // try to decide which keyboard should be shown
        GenericKeyboard keyboard = koreanKeyboard;
        EditText inputField = getCurrentEditText();
        // A bit test, so any input type with the TYPE_CLASS_NUMBER bit set (2) selects the numeric
        // layout; TYPE_CLASS_PHONE (3) matches too, TYPE_CLASS_DATETIME (4) does not.
        if( inputField != null && (inputField.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0 )
            keyboard = numberKeyboard;

        // set our preferred keyboard
        keyboardView.setKeyboard(keyboard);

        // For text fields the native mode decides the layout: Korean mode shows the Korean
        // keyboard, otherwise the alphabet one is shown and any pending composition is finished.
        if (keyboardView != null && keyboard != numberKeyboard) {
            if( NaviInterface.IsAutomataKoreanMode() == true ) {
                Keyboard kb = koreanKeyboard;
                keyboardView.setKeyboard(kb);
                if( kb == alphabetKeyboard || kb == koreanKeyboard )
                    kb.setShifted( false );
            } else {
                if ( alphabetKeyboard == null)
                    alphabetKeyboard = new GenericKeyboard(activity, R.xml.alphakey, 0, keyboardview_width, keyboardview_height);
                GenericKeyboard kb = alphabetKeyboard;
                keyboardView.setKeyboard(kb);
                NaviInterface.FinishAutomataWithoutInput();
            }
        }
    }
    
    /**
     * True between showCustomKeyboard and hideCustomKeyboard, the only places that change the
     * view's enabled state.
     */
    public boolean isShow() {
        if( keyboardView.isEnabled() == true )
            return true;
        return false;
    }
    
    /**
     * Debug output after layout switches; it dereferences the Korean, alphabet and number layouts.
     */
    public void outputKeySizeLog() {
        Log.v("fatosInputMethod", "\nmKoreanKeyboard: ");
        koreanKeyboard.logKeySizes();
        Log.v("fatosInputMethod", "\nmAlphabetKeyboard: ");
        alphabetKeyboard.logKeySizes();
        Log.v("fatosInputMethod", "\nmNumberKeyboard: ");
        numberKeyboard.logKeySizes();
        Log.v("fatosInputMethod", "\nKeyboardView: Height-" + keyboardView.getHeight() + ", Width:" + keyboardView.getWidth());
    }

    public void registerEditText(int resID) {
        // find the EditText 'resID'
        EditText edittext = activity.findViewById(resID);

        registerEditText(edittext);
    }

    /**
     * One entry per activity class; each save overwrites the previous text for that class.
     */
    public void saveRecentInputText(Context context, String inputData) {
        SharedPreferences.Editor edit = context.getSharedPreferences(RECENT_INPUTTEXT_KEY, Context.MODE_PRIVATE).edit();

        String strClassName = activity.getClass().getSimpleName();

        edit.putString(strClassName, inputData);

        edit.commit();
    }

    /**
     * Does nothing when the native mode already matches the request. The layout is set before the
     * native mode is toggled, so the view and the automata flip together; leaving Korean mode
     * finishes the pending composition first.
     */
    public void setCustomKeyboard(boolean isKorean) {
        if( keyboardView == null )
            return;

        Keyboard nextKeyboard = null;
        if( isKorean == true ) {
            if( NaviInterface.IsAutomataKoreanMode() == true ) // already in Korean Mode
                return;
            nextKeyboard = koreanKeyboard;
        } else {
            if( NaviInterface.IsAutomataKoreanMode() == false ) // already in Alpha Mode
                return;

            if( alphabetKeyboard == null )
                alphabetKeyboard = new GenericKeyboard( activity, R.xml.alphakey, 0, keyboardview_width, keyboardview_height);

            nextKeyboard = alphabetKeyboard;

            NaviInterface.FinishAutomataWithoutInput();
        }

        if (nextKeyboard == null)
            return;

        keyboardView.setKeyboard(nextKeyboard);

        NaviInterface.ToggleAutomataMode();

        if( nextKeyboard == alphabetKeyboard || nextKeyboard == koreanKeyboard )
            nextKeyboard.setShifted(false);
    }

    /**
     * A stored QWERTY type leaves typing to the platform keyboard and shows none of these.
     */
    public void showCustomKeyboard(View v) {
        // The previous type is kept so a type changed in preferences while the keyboard is on
        // screen triggers a rebuild below.
        int prevAutomataType = automataType;
        automataType = getHangulAutomataType( activity );
        if( automataType == AUTOMATA_QWERTY ) { // if automata type is qwerty mode
            // The platform keyboard types here; the touch handler keeps it from opening by itself.
            if( v != null )
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
            return;
        }

        boolean needToInit = true;
        // After the first show keyboardView stays VISIBLE, because hiding affects only the
        // enclosing layout, so later shows reuse the built layouts instead of waiting for another
        // layout pass.
        if( isKeyboardAvailable == true && keyboardView.getVisibility() == View.VISIBLE ) { // keyboard is already on screen
            needToInit = false;

            // the stored automata type changed since the keyboards were built
            if( prevAutomataType != automataType )
                initKeyboard( keyboardview_width, keyboardview_height );

            // make sure correct keyboard is showing
            EditText inputField = getCurrentEditText();
            // Same TYPE_CLASS_NUMBER bit test as in initKeyboard; a field that is not numeric gets
            // the letters back, Korean or alphabet by native mode.
            if( inputField != null && (inputField.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0 ) {
                if( numberKeyboard != null )
                    keyboardView.setKeyboard(numberKeyboard);
            } else if( numberKeyboard != null && keyboardView.getKeyboard() == numberKeyboard && previousKeyboard == null ) { // not chosen by the 123 key
                keyboardView.setKeyboard( NaviInterface.IsAutomataKoreanMode() ? koreanKeyboard : alphabetKeyboard );
            }
        }

        // On the first show the layouts are built only in the layout callback, once the view has a
        // measured size.
        if( needToInit == true ) {
            initKeyboardOnLayout();
            keyboardView.setVisibility(View.VISIBLE);
        }

        // Offers the text last typed in this activity class as the tappable candidate.
        String prevRecentInputText = getRecentInputText( activity );

        if( prevRecentInputText != null )
            candidateView.setText(prevRecentInputText);

        oneHandLayout.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);

        // Closes the platform keyboard in case it opened for this field.
        if( v != null ) {
            InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    /**
     * The composition syllable occupies the character just before the caret; the completed
     * syllable, when reported, sits just before that. Example: caret 1 with
     * COMPOSITIONSTR|APPEND|COMPLETESTR appends the new composition at 1 (caret 2), then writes
     * the completed string over [0,1). With COMPOSITIONSTR alone and caret 3, [2,3) is replaced.
     * Returns the new caret, which callers store in cursorPosition.
     */
    private int updateComposition( Editable editable, int cursorPos, int ret ) {
        boolean bAppend = false;
        if((ret & ACTION_UPDATE_COMPOSITIONSTR) != 0) {
            Log.v("fatosInputMethod", "--- UPDATE_COMPOSITIONSTR");
            if( (ret & ACTION_APPEND) != 0 ) {
                if (cursorPos == editable.length())
                    editable.append(NaviInterface.GetAutomataString(false));
                else
                    editable.insert(cursorPos, NaviInterface.GetAutomataString(false));
                cursorPos++;
            } else {
                String strComposition = NaviInterface.GetAutomataString(false);
                // An empty composition removes the character before the caret and moves the caret
                // back, so the completed string then goes over [cursorPos-1, cursorPos) instead of
                // one further left.
                if( cursorPos > 0 ) {
                    editable.replace(cursorPos-1, cursorPos, strComposition);
                    if( strComposition.equals("") ) {
                        bAppend = true;     // 백스페이스를 조합 문자열이 없을 때 누른 경우(조합완료에서 처리자가 넘어온 경우)
                        cursorPos--;
                    }
                } else {
                    if( cursorPos == 0 ) {
                        if (cursorPos == editable.length())
                            editable.append(NaviInterface.GetAutomataString(false));
                        else if( cursorPos < editable.length() )
                            editable.insert(cursorPos, NaviInterface.GetAutomataString(false));
                        cursorPos++;
                    }
                }
            }
        }
        if((ret & ACTION_UPDATE_COMPLETESTR) != 0) {
            Log.v("fatosInputMethod", "--- UPDATE_COMPLETESTR");
            String strComplete = NaviInterface.GetAutomataString( true );
            // An empty completed string deletes a character, so the caret moves back one.
            if( cursorPos > 0 ) {
                if( bAppend == true )
                    editable.replace(cursorPos - 1, cursorPos, strComplete);
                else if( cursorPos >= 2 )
                    editable.replace(cursorPos - 2, cursorPos - 1, strComplete);

                if( strComplete.equals("") == true)
                    cursorPos--;
            }
        }
        return cursorPos;
    }

    /**
     * False until initKeyboard first runs; showCustomKeyboard needs both this and a visible view
     * before it skips the layout pass.
     */
    private boolean isKeyboardAvailable = false;

    /**
     * Adds a one-shot listener: on the next layout it records the measured size, builds the
     * layouts and removes itself, using the API 16 method name when available and the older name
     * before it.
     */
    private void initKeyboardOnLayout() {
        ViewTreeObserver vto = keyboardView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                int width = keyboardView.getWidth(); 
                int height = keyboardView.getHeight(); 

                keyboardview_width = width;
                keyboardview_height = height;

                Log.v("fatosInputMethod" , "\nMapbox getViewTreeObserver: Height-" + height + ", Width-" + width);

                initKeyboard(width, height);

                // Fetches the observer again rather than reusing the captured one, since removal
                // has to go through a live observer.
                ViewTreeObserver obs = keyboardView.getViewTreeObserver(); 

                if( Build.VERSION.SDK_INT >= 16 ) 
                    obs.removeOnGlobalLayoutListener(this);
                else 
                    obs.removeGlobalOnLayoutListener(this);
                
            } 
        }); 
    }
    
    /**
     * Makes shift one-shot: a separator, a Hangul key, backspace or the multi-tap timer drops the
     * shifted layout back to lower case.
     */
    private void restoreAlphabet() {
        if (keyboardView != null) {
            Keyboard kb = keyboardView.getKeyboard();
            if (shiftedKeyboard == kb) {
                shiftedKeyboard.setShifted(false);
                keyboardView.setKeyboard(alphabetKeyboard);
                alphabetKeyboard.setShifted(false);
            }
        }
    }

    /**
     * Set by resetRunnable once the multi-tap pause ends; the next press of the same key then
     * resets the cycle, so it starts a new letter instead of replacing the previous one.
     */
    private boolean holdPending = false;
    private int lastCharCode = 0;
    /**
     * Created on the constructing thread, whose looper runs resetRunnable.
     */
    final Handler handler = new Handler();

    /**
     * Posted 900 ms after a multi-tap letter key and 1300 ms after a Hangul key; each new key
     * removes the pending post first.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            holdPending = true;
            restoreAlphabet();
        }
    };

    private String getSeparators() {
        return separators;
    }

    public void registerEditText(EditText edittext) {
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });

        edittext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCustomKeyboard(v);
                return true;
            }
        });

        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText inputField = (EditText)v;

                int previousInputType = inputField.getInputType();
                inputField.setInputType(InputType.TYPE_NULL);
                inputField.onTouchEvent(event);
                inputField.setInputType(previousInputType);

                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        int off = getOffset(inputField, event);
                        if (off <= inputField.getText().length())
                            inputField.setSelection(off);
                        break;
                }

                return true;
            }
        });

        // no suggestions; our own keyboard is used for input
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Keys are ignored unless the focus is exactly an EditText; every handled key plays a sound
     * first.
     */
    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = activity.getWindow().getCurrentFocus();
            if( focusCurrent == null || focusCurrent.getClass() != EditText.class )
                return;

            playKeySound(primaryCode);

            EditText edittext = (EditText)focusCurrent;
            Editable editable = edittext.getText();

            int cursorPos = edittext.getSelectionStart();
            Log.d("fatosInputMethod", "getSelectionStart: " + cursorPos);
            // The caret moved since this code last edited, so the half-built syllable is finished
            // where it is.
            if( cursorPos != cursorPosition ) {
                NaviInterface.FinishAutomataWithoutInput();
            }

            Log.v("fatosInputMethod", "onKey - primaryCode = " + primaryCode);
            if (isSeparator(primaryCode)) {
                char separator = (char)primaryCode;

                Log.v("fatosInputMethod", " -- separator = [" + separator + "]");
                // In Korean mode '.' and ',' are automata commands (add a stroke, double the
                // consonant) and '>' finishes the syllable, inserting a space only when nothing
                // was being composed; every other separator finishes the syllable and is inserted
                // as is.
                if(NaviInterface.IsAutomataKoreanMode() == true) {
                    if( primaryCode == '.' ) {
                        int ret = NaviInterface.InputAutomata( DtoInputAutomataReq.InputType.AddStroke.getValue(), 0, 0 );
                        cursorPosition = updateComposition( editable, cursorPos, ret );
                    } else if( primaryCode == ',' ) {
                        int ret = NaviInterface.InputAutomata( DtoInputAutomataReq.InputType.DoubleConsonant.getValue(), 0, 0 );
                        cursorPosition = updateComposition( editable, cursorPos, ret );
                    } else if (primaryCode == '>' ) {
                        String strComposition = NaviInterface.GetAutomataString(false);
                        if( strComposition.equals("") == false ) {
                            NaviInterface.FinishAutomataWithoutInput();
                        } else {
                            NaviInterface.FinishAutomataWithoutInput();
                            editable.insert(cursorPos, Character.toString(' '));
                            cursorPos++;
                            cursorPosition = cursorPos;
                        }
                    } else {
                        NaviInterface.FinishAutomataWithoutInput();
                        editable.insert(cursorPos, Character.toString(separator));
                        cursorPos++;
                        cursorPosition = cursorPos;
                    }
                } else {
                    editable.insert(cursorPos, Character.toString(separator));
                    cursorPos++;
                    cursorPosition = cursorPos;
                }

                if( keyboardView != null )
                    restoreAlphabet();
            } else if( primaryCode == Keyboard.KEYCODE_DONE ) {
                // The Done key raises IME_ACTION_SEARCH on the focused field.
                EditText inputField = getCurrentEditText();
                if( inputField != null ) {
                    inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
            } else if( primaryCode == Keyboard.KEYCODE_DELETE ) {
                handleBackspace(editable, cursorPos);
            } else if( primaryCode == Keyboard.KEYCODE_SHIFT ) {
                toggleShift();
            } else if( primaryCode == Keyboard.KEYCODE_CANCEL ) {
                hideCustomKeyboard();
            } else if( primaryCode == Keyboard.KEYCODE_ALT ) { // for (Hangul <-> Alpha)
                Log.v("fatosInputMethod", "onKey ---------- KEYCODE_ALT. let's use it as input mode change");
                if (keyboardView != null) {
                    Keyboard nextKeyboard = null;
                    if( NaviInterface.IsAutomataKoreanMode() == true ) {
                        if( alphabetKeyboard == null )
                            alphabetKeyboard = new GenericKeyboard(activity, R.xml.alphakey, 0, keyboardview_width, keyboardview_height);
                        nextKeyboard = alphabetKeyboard;
                        NaviInterface.FinishAutomataWithoutInput();
                    } else
                        nextKeyboard = koreanKeyboard;

                    keyboardView.setKeyboard(nextKeyboard);

                    NaviInterface.ToggleAutomataMode();

                    if( nextKeyboard == alphabetKeyboard || nextKeyboard == koreanKeyboard )
                        nextKeyboard.setShifted(false);
                }
                outputKeySizeLog();
            } else if (primaryCode == -2 && keyboardView != null) { // for (Number <-> Alpha)
                Keyboard nextKeyboard = null;
                Keyboard kb = keyboardView.getKeyboard();
                if (kb == numberKeyboard) {
                    // change from number keyboard to alphabet
                    if (previousKeyboard != null) {
                        nextKeyboard = previousKeyboard;
                    } else {
                        if (alphabetKeyboard == null)
                            alphabetKeyboard = new GenericKeyboard(activity, R.xml.alphakey, 0, keyboardview_width, keyboardview_height);
                        nextKeyboard = alphabetKeyboard;
                    }

                    previousKeyboard = null;

                    // Returning to the alphabet, remembered or by default, forces the native side
                    // out of Korean mode to match.
                    if( nextKeyboard == alphabetKeyboard ) {
                        if( NaviInterface.IsAutomataKoreanMode() == true )
                            NaviInterface.ToggleAutomataMode();
                    }
                } else {
                    previousKeyboard = (GenericKeyboard)kb;
                    nextKeyboard = numberKeyboard;
                    if( NaviInterface.IsAutomataKoreanMode() == true )
                        NaviInterface.FinishAutomataWithoutInput();
                }

                keyboardView.setKeyboard(nextKeyboard);

                if( nextKeyboard == numberKeyboard )
                    nextKeyboard.setShifted(false);

                outputKeySizeLog();
            } else {
                // add character to text field
                handleCharacter2(editable, cursorPos, primaryCode, keyCodes);
            }
        }
        
        @Override
        public void onPress(int primaryCode) {
        }
        
        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {

        }
        
        @Override
        public void swipeLeft() {
        }
        
        @Override
        public void swipeRight() {
        }
        
        @Override
        public void swipeDown() {
        }
        
        @Override
        public void swipeUp() {
        }
    };

    private void reset() {
        resetComposition();
    }

    /**
     * Maps Delete, Done or newline, and space to their own system key sounds and every other code
     * to the standard key sound.
     */
    private void playKeySound(int primaryCode) {
        AudioManager am = (AudioManager)activity.getSystemService(activity.AUDIO_SERVICE);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case Keyboard.KEYCODE_DONE:
            case '\n':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case ' ':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            default:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    /**
     * Space appears twice and '>' is included, so '>' always reaches the separator branch in
     * onKey.
     */
    private String separators = " .,;:!? ()[]*&@{}/<>+=|";
    /**
     * Negative special-key codes cast to chars that are not in the string, so they fall through to
     * the later branches of onKey.
     */
    private boolean isSeparator(int primaryCode) {
        return getSeparators().contains(String.valueOf((char)primaryCode));
    }

    /**
     * Sends a layout key code to the native automata. A negative result leaves Korean mode, and
     * since -1 has every bit set it also passes the USE_INPUT_AS_RESULT test, so the key's own
     * character is inserted at the original caret.
     */
    private void handleHangul(Editable editable, int cursorPos, int primaryCode) {
        handler.removeCallbacks(resetRunnable);

        // After a pause, repeating the same key calls reset, which finishes the current syllable
        // on the Korean layout, so the press starts fresh.
        if (holdPending) {
            if (primaryCode == lastCharCode) {
                reset();
            }
            holdPending = false;
        }
        lastCharCode = primaryCode;

        int ret = NaviInterface.InputAutomata( DtoInputAutomataReq.InputType.Automata.getValue(), primaryCode, 0 );

        if (ret < 0) {
            if( NaviInterface.IsAutomataKoreanMode() == true )
                NaviInterface.ToggleAutomataMode();

        } else {
            Log.v("fatosInputMethod", "handleCharacter - After calling DoAutomata()");
            Log.v("fatosInputMethod", "   KoreanMode = [" + (NaviInterface.IsAutomataKoreanMode() ? "true" : "false") + "]");
            Log.v("fatosInputMethod", "   CompleteString = [" + NaviInterface.GetAutomataString( true ) + "]");
            Log.v("fatosInputMethod", "   CompositionString = [" + NaviInterface.GetAutomataString( false) + "]");
            Log.v("fatosInputMethod", "   ret = [" + ret + "]");

            cursorPosition = updateComposition( editable, cursorPos, ret);
        }

        if((ret & ACTION_USE_INPUT_AS_RESULT) != 0) {
            Log.v("fatosInputMethod", "--- USE_INPUT_AS_RESULT");
            if( cursorPos == editable.length() || (cursorPos <= 0 && editable.length() == 0) )
                editable.append((char)primaryCode);
            else
                editable.insert(cursorPos, Character.toString((char)primaryCode));
            cursorPosition = cursorPos + 1;
        }
        handler.postDelayed(resetRunnable, 1300L);

        restoreAlphabet();
    }

    /**
     * Clears the multi-tap state and the expected caret; the native composition is finished only
     * while the Korean layout is shown.
     */
    private void resetComposition() {
        handler.removeCallbacks(resetRunnable);
        lastPrimaryCode = -1;
        lastCharCode = 0;
        cursorPosition = 0;
        Keyboard kb = keyboardView.getKeyboard();
        if (kb == koreanKeyboard)
            NaviInterface.FinishAutomataWithoutInput();
    }

    /**
     * Multi-tap letters: within 900 ms, repeated presses of one key cycle its letters, e.g. '2'
     * gives 'a', then replaces it with 'b', then 'c', then 'a' again. On the shifted layout 32 is
     * subtracted, turning 'a' (97) into 'A' (65); key '1' cycles punctuation and is never shifted.
     */
    private void handleAlphabet(Editable editable, int cursorPos, int primaryCode) {
        handler.removeCallbacks(resetRunnable);

        if (holdPending) {
            if (primaryCode == lastCharCode) {
                reset();
            }
            holdPending = false;
        }

        switch (primaryCode) {
            case '1':
                lastPrimaryCode = lastPrimaryCode == '.' ? '?'
                                : (lastPrimaryCode == '?' ? '!'
                                    : (lastPrimaryCode == ',' ? '.' : ','));
                break;
            case '2':
                lastPrimaryCode = lastPrimaryCode == 'a' ? 'b' :
                        (lastPrimaryCode == 'b' ? 'c' : 'a');
                break;
            case '3':
                lastPrimaryCode = lastPrimaryCode == 'd' ? 'e' :
                        (lastPrimaryCode == 'e' ? 'f' : 'd');
                break;
            case '4':
                lastPrimaryCode = lastPrimaryCode == 'g' ? 'h' :
                        (lastPrimaryCode == 'h' ? 'i' : 'g');
                break;
            case '5':
                lastPrimaryCode = lastPrimaryCode == 'j' ? 'k' :
                        (lastPrimaryCode == 'k' ? 'l' : 'j');
                break;
            case '6':
                lastPrimaryCode = lastPrimaryCode == 'm' ? 'n' :
                        (lastPrimaryCode == 'n' ? 'o' : 'm');
                break;
            case '7':
                lastPrimaryCode = lastPrimaryCode == 'p' ? 'q' :
                        (lastPrimaryCode == 'q' ? 'r' : (lastPrimaryCode == 'r' ? 's' : 'p'));
                break;
            case '8':
                lastPrimaryCode = lastPrimaryCode == 't' ? 'u' :
                        (lastPrimaryCode == 'u' ? 'v' : 't');
                break;
            case '9':
                lastPrimaryCode = lastPrimaryCode == 'w' ? 'x' :
                        (lastPrimaryCode == 'x' ? 'y' : (lastPrimaryCode == 'y' ? 'z' : 'w'));
                break;
            default:
                lastPrimaryCode = 0;
                break;
        }

        int realPrimaryCode = lastPrimaryCode;
        if (keyboardView.getKeyboard() == shiftedKeyboard) {
            if( primaryCode == '1' )
                realPrimaryCode = lastPrimaryCode;
            else
                realPrimaryCode = (char)(lastPrimaryCode - 32);
        }

        // A different key inserts a new character; the same key within the timeout replaces the
        // character before the caret.
        if (lastCharCode != primaryCode) {
            String s = "" + (char)realPrimaryCode;
            if( cursorPos == editable.length() || (cursorPos <= 0 && editable.length() == 0) )
                editable.append(s);
            else
                editable.insert(cursorPos, s);
        } else {
            String s = "" + (char)realPrimaryCode;
            if (cursorPos <= 0)
                editable.append(s);
            else
                editable.replace(cursorPos-1, cursorPos, s);
        }

        lastCharCode = (char)primaryCode;
        handler.postDelayed(resetRunnable, 900L);
    }

    /**
     * Only digit codes are inserted; the expected caret advances by one.
     */
    private void handleNumber(Editable editable, int cursorPos, int primaryCode) {

        if (isDigit(primaryCode)) {
            String s = "" + (char)primaryCode;
            if( cursorPos == editable.length() || (cursorPos <= 0 && editable.length() == 0) )
                editable.append(s);
            else
                editable.insert(cursorPos, s);
            cursorPosition = cursorPos + 1;
        }
    }
    /**
     * Swaps between the alphabet and shifted layouts; on any other layout nothing is swapped, but
     * the multi-tap state is still reset.
     */
    private void toggleShift() {
        if (keyboardView == null)
            return;
        Keyboard kb = keyboardView.getKeyboard();
        if (alphabetKeyboard == kb) {
            alphabetKeyboard.setShifted(true);
            keyboardView.setKeyboard(shiftedKeyboard);
            shiftedKeyboard.setShifted(true);
        } else if (shiftedKeyboard == kb) {
            shiftedKeyboard.setShifted(false);
            keyboardView.setKeyboard(alphabetKeyboard);
            alphabetKeyboard.setShifted(false);
        }
        resetComposition();
    }

    /**
     * In Korean mode the automata gets the backspace first: -1 leaves the text alone, and a shrunk
     * but non-empty composition replaces the character before the caret. Otherwise the character
     * before the caret is deleted, e.g. caret 5 removes [4,5) and leaves cursorPosition 4.
     */
    private void handleBackspace(Editable editable, int cursorPos) {
        if( NaviInterface.IsAutomataKoreanMode() == true ) {
            int ret = NaviInterface.InputAutomata( DtoInputAutomataReq.InputType.Backspace.getValue(), 0, 0 );

            if( ret == -1 ) {
                return;
            } else if((ret & fatosInputMethod.ACTION_UPDATE_COMPOSITIONSTR) != 0
                    && NaviInterface.GetAutomataString( false ).equals("") == false) {
                if( cursorPos > 0 ) {
                    editable.replace(cursorPos-1, cursorPos, NaviInterface.GetAutomataString( false ));
                }

                return;
            }
        }

        if( cursorPos > 0 ) {
            editable.delete(cursorPos - 1, cursorPos);
            cursorPos--;
            cursorPosition = cursorPos;
            reset();
        }
        restoreAlphabet();
    }

    /**
     * Character.isDigit also accepts digits from other scripts, not only '0' to '9'.
     */
    private boolean isDigit(int primaryCode) {
        if( Character.isDigit(primaryCode) == true )
            return true;
        return false;
    }

    /**
     * Digit codes are routed by the layout on screen; other codes except 0 and '_' are inserted
     * literally and finish the native composition. The full field text is then kept as
     * recentInputText.
     */
    private void handleCharacter2(Editable editable, int cursorPos, int primaryCode, int[] keyCodes) {

        Log.v("fatosInputMethod", "handleCharacter() - POS 1");
        if (isDigit(primaryCode)) {
            Keyboard kb = keyboardView.getKeyboard();
            if (kb == koreanKeyboard) {
                handleHangul(editable, cursorPos, primaryCode);
            } else if (kb == numberKeyboard) {
                handleNumber(editable, cursorPos, primaryCode);
            } else {
                handleAlphabet(editable, cursorPos, primaryCode);
            }

        } else if (primaryCode != 0 && primaryCode != '_') {
            editable.insert(cursorPos, Character.toString((char)primaryCode));
            cursorPosition = cursorPos + 1;
            NaviInterface.FinishAutomataWithoutInput();
        }

        recentInputText = editable.toString();
    }

    /**
     * Same setup as the view-based constructor, but the views are found through the activity and
     * inside the one-hand layout.
     */
    public fatosInputMethod(Activity _activity) {
        activity = _activity;
        NativeInterface.CreateInstance(activity);

        automataType = getHangulAutomataType(activity);
        NaviInterface.FinishAutomataWithoutInput();
        if( NaviInterface.IsAutomataKoreanMode() == false )
            NaviInterface.ToggleAutomataMode();

        oneHandLayout = (RelativeLayout)activity.findViewById(R.id.keyboard_fatos_onehand);
        keyboardView = (GenericKeyboardView)oneHandLayout.findViewById(R.id.keyboardview);

        candidateView = oneHandLayout.findViewById(R.id.fmp_text_candidate);
        candidateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                EditText inputField = getCurrentEditText();
                if( inputField != null )
                {
                    String candidate = candidateView.getText().toString();
                    if( candidate.equals("") == false ) {
                        inputField.setText(candidate);
                        inputField.setSelection(candidate.length());
                    }
                }
            }
        });

        hideCustomKeyboard(); // starts off hidden

        // not to show keyboard view preview
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
