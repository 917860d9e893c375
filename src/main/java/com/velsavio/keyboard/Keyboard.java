/*
 * Manages a single on-screen text entry bar that sits on top of the soft keyboard and sends what
 * the user types, confirms or cancels to native code. The init methods store options while the
 * keyboard is hidden, show() queues focus and input-type setup on the Android UI context, and
 * close() undoes this. A global layout listener watches the window's visible display frame and
 * moves the input bar to sit just above the keyboard, using a zero width as the "hidden" marker.
 * When the frame has not shrunk yet, Timer threads retry the placement. Every native callback is
 * queued to the Main context, and _isVisible is the state that gates almost every public method.
 */
package com.velsavio.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.platform.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Keyboard extends AbstractActivityListener {

    /**
     * The JVM creates INSTANCE only when this holder class is first loaded, which is the first
     * getInstance call, and class initialization runs once even when threads race.
     */
    static final class KeyboardInstanceHolder {
        private static final Keyboard INSTANCE = new Keyboard();
    }

    public static Keyboard getInstance() {
        return KeyboardInstanceHolder.INSTANCE;
    }

    // Private constructor initializes all the internal android objects
    private Keyboard() {
        // Views must be built on the UI thread, so every view field stays null until this runnable
        // runs; the init methods that touch views also queue their work to the same context.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {

                // Find the root view
                _activity = Velsavio.getActivity();
                _rootView = _activity.getWindow().getDecorView();
                // This assumes the first child of the content view is a RelativeLayout; any other
                // layout type makes the cast throw ClassCastException.
                _mainLayout = (RelativeLayout) ((ViewGroup) Velsavio.getActivity()
                        .findViewById(android.R.id.content)).getChildAt(0);

                LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with _mainLayout as parent but attachToRoot false gives the view
                // RelativeLayout.LayoutParams without attaching it, and hideInputBar and
                // showInputBar depend on that cast.
                _inputBarView = inflater.inflate(R.layout.input_bar, _mainLayout, false);
                _confirmButton = _inputBarView.findViewById(R.id.text_ok_button);
                // The bar is collapsed to width 0 before it is added, so it starts in the hidden
                // state that the layout logic expects.
                hideInputBar();
                _editText = _inputBarView.findViewById(R.id.edit_text);
                _mainLayout.addView(_inputBarView);

                // Keep the input bar above the other views
                _inputBarView.bringToFront();
                if (Build.VERSION.SDK_INT >= 21) {
                    // setElevation exists only from API 21, hence the guard.
                    _inputBarView.setElevation(1000);
                }

                // The dismiss button fills the layout but is not added here;
                // initDismissButtonEnabled inserts it, so a tap outside the bar cancels the input.
                _dismissButton = new Button(_activity);
                LinearLayout.LayoutParams dismissButtonParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                _dismissButton.setLayoutParams(dismissButtonParams);
                // The listeners are attached after this point, so every view they reference must
                // already be assigned above.
                _dismissButton.setBackgroundColor(Color.TRANSPARENT); //invisible button

                // Add the listeners to the buttons and the edit text
                setUserInteractionListeners();

                // Add the listener globally for window change events on the top most parent of the application
                _rootView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                // Fires on every layout pass of the window, including when the
                                // soft keyboard resizes the visible frame, and this drives all
                                // positioning of the bar.
                                onGlobalLayoutChange();
                            }
                        });

                // Registration happens only after the views exist, so the lifecycle overrides that
                // call close() never see null views.
                Velsavio.addListener(Keyboard.this);
            }
        });
    }

    /**
     * Every init method shares this guard: while the keyboard is visible the value is dropped with
     * only a warning. Setting the text here also fires the TextWatcher, which reports through
     * TextUpdatedCallback.
     */
    public void initText(final String text) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    _editText.setText(text);
                }
            });
        }
    }

    /**
     * A zero or negative limit is stored but the existing filters are left alone. For example,
     * initMaxCharacters(10) followed by initMaxCharacters(0) still keeps the 10-character limit.
     */
    public void initMaxCharacters(final int chars) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _maxCharacters = chars;
            if (_maxCharacters > 0) {
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    public void run() {
                        // We can set the maxlength with setFilter method and InputFilter
                        InputFilter[] FilterArray = new InputFilter[1];
                        // setFilters replaces every filter with this one LengthFilter, and
                        // _maxCharacters is read when the runnable runs, so the latest stored
                        // value wins.
                        FilterArray[0] = new InputFilter.LengthFilter(_maxCharacters);
                        _editText.setFilters(FilterArray);
                    }
                });
            }
        }
    }

    public void initPasteEnabled(final boolean enabled) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    _editText.setPasteEnable(enabled);
                }
            });
        }
    }

    /**
     * Read only by show(), where the password setting takes precedence over it.
     */
    public void initAutocorrectEnabled(boolean enabled) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _autocorrectEnabled = enabled;
        }
    }

    /**
     * The runnable reads _dismissButtonEnabled when it runs, not the value at call time.
     */
    public void initDismissButtonEnabled(boolean enabled) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _dismissButtonEnabled = enabled;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    if (_dismissButtonEnabled) {
                        // Index 1 puts the button directly after the layout's first child, so the
                        // input bar, which is brought to front and elevated, still draws above it.
                        if (_dismissButton.getParent() == null) {
                            // Insert the dismissButton right above the first child of the layout
                            _mainLayout.addView(_dismissButton, 1);
                        }
                    } else {
                        // The parent checks make repeated enable or disable calls harmless.
                        if (_dismissButton.getParent() != null) {
                            _mainLayout.removeView(_dismissButton);
                        }
                    }
                }
            });
        }
    }

    /**
     * Read by onGlobalLayoutChange and close. It defaults to false, so the bar stays collapsed and
     * only the keyboard height is reported unless this is set to true.
     */
    public void initShowInputBar(boolean show) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _showInputBar = show;
        }
    }

    public void initMultilineEnabled(final boolean enabled) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _multilineEnabled = enabled;

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    // Integer.MAX_VALUE means no line limit. show() also adds the multiline flag
                    // to the input type when this option is on.
                    _editText.setMaxLines(enabled ? Integer.MAX_VALUE : 1);
                }
            });
        }
    }

    /**
     * Read only by show() when it picks the input type.
     */
    public void initIsPassword(boolean isPassword) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _isPassword = isPassword;
        }
    }

    /**
     * Used when the confirm button is clicked: true closes the keyboard, false clears the text and
     * keeps it open.
     */
    public void initCloseOnConfirm(boolean close) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _closeOnConfirm = close;
        }
    }

    /**
     * Used for any editor action from the IME, in the same way that _closeOnConfirm is used for
     * the button.
     */
    public void initCloseOnDone(boolean close) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _closeOnDone = close;
        }
    }

    /**
     * With false, blank text leaves both the text and the keyboard as they are after the callback
     * fires.
     */
    public void initCloseOnEmptyTextAction(boolean close) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _closeOnEmptyTextAction = close;
        }
    }

    /**
     * With true, blank text is reported through TextCanceledCallback instead of
     * TextEnteredCallback.
     */
    public void initCancelOnEmptyTextAction(boolean cancel) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            _cancelOnEmptyTextAction = cancel;
        }
    }

    /**
     * Codes 0 to 4 map to DONE, GO, NEXT, SEND and SEARCH; any other value, including negatives,
     * falls back to DONE. For example, initReturnAction(7) gives IME_ACTION_DONE.
     */
    public void initReturnAction(int action) {
        if (_isVisible) {
            Log.w("Keyboard", "Changing parameters while the keyboard is visible is not allowed!");
        } else {
            if (action == 0) {
                _actionType = EditorInfo.IME_ACTION_DONE;
            } else if (action == 1) {
                _actionType = EditorInfo.IME_ACTION_GO;
            } else if (action == 2) {
                _actionType = EditorInfo.IME_ACTION_NEXT;
            } else if (action == 3) {
                _actionType = EditorInfo.IME_ACTION_SEND;
            } else if (action == 4) {
                _actionType = EditorInfo.IME_ACTION_SEARCH;
            } else {
                _actionType = EditorInfo.IME_ACTION_DONE;
            }

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    // IME_FLAG_NO_EXTRACT_UI stops the IME from switching to its full-screen
                    // extracted text view, which would cover this layout's own bar.
                    _editText.setImeOptions(_actionType | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                }
            });
        }
    }

    /**
     * Called once from the constructor on the UI thread.
     */
    private void setUserInteractionListeners() {
        _dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissButtonPressed();
            }
        });

        _confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonPressed(_closeOnConfirm);
            }
        });

        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read again when the Main runnable runs, not taken from s, so each
                // queued callback reports whatever the field holds at that moment.
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        TextUpdatedCallback(_editText.getText().toString());
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is handled the same way whatever actionId is, and returning
                // true marks it consumed.
                actionButtonPressed(_closeOnDone);
                return true;
            }
        });
    }

    /**
     * Worked case: for the text "  " with cancel-on-empty true and close-on-empty false,
     * TextCanceledCallback("  ") fires and nothing else happens. For the text "hi",
     * TextEnteredCallback fires, then the keyboard closes or the text is cleared depending on
     * close.
     */
    public void actionButtonPressed(final boolean close) {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                String text = _editText.getText().toString();
                // The trim check alone covers the empty case as well, so whitespace-only text
                // counts as empty.
                boolean isEmpty = (text == null || text.isEmpty() || text.trim().length() == 0);

                if (isEmpty && _cancelOnEmptyTextAction) {
                    TextCanceledCallback(text);
                } else {
                    TextEnteredCallback(text);
                }

                if (!isEmpty || _closeOnEmptyTextAction) {
                    if (close) {
                        Keyboard.this.close();
                    } else {
                        // clearText goes through setText, so it is queued to the UI context and
                        // works only while the keyboard is visible.
                        clearText();
                    }
                }
            }
        });
    }

    /**
     * Always cancels with the current text and closes, ignoring both empty-text flags.
     */
    void dismissButtonPressed() {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                TextCanceledCallback(_editText.getText().toString());
                close();
            }
        });
    }

    /**
     * Forwards only while visible; otherwise the position is dropped without any log.
     */
    void callCaretPositionChangedCallback(final String text, final int position) {
        if (_isVisible) {
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                public void run() {
                    CaretPositionChangedCallback(text, position);
                }
            });
        }
    }

    /**
     * Runs on the UI thread and does nothing while hidden. Without the input bar, it only reports
     * the keyboard top. With the bar, it may skip a layout pass just recorded as a size change,
     * hide a bar sized for an old frame, place the bar directly, or schedule a delayed retry when
     * the frame still covers the whole layout.
     */
    private void onGlobalLayoutChange() {
        if (_isVisible) {
            if (!this._showInputBar) {
                hideInputBar();

                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        Rect r = new Rect();
                        _mainLayout.getWindowVisibleDisplayFrame(r);
                        // The height is reported as a fraction of the layout height. For example,
                        // a frame bottom of 1200 in a 2000-pixel layout gives an end value of 0.6,
                        // with a start value of 1.0 for the bottom.
                        KeyboardHeightChangedCallback(1.0f, (float) r.bottom / _mainLayout.getHeight());
                    }
                });
            } else {
                Rect r = new Rect();
                _mainLayout.getWindowVisibleDisplayFrame(r);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _inputBarView.getLayoutParams();

                // If the keyboard has changed its width/height we will ignore the change on
                // the first onGlobalLayout.
                int screenHeight = _mainLayout.getHeight();
                int barHeight = _inputBarView.getHeight();

                // The first branch skips a layout pass whose frame bottom or width matches the
                // pair saved earlier. The second branch handles a frame that now spans the full
                // layout width but differs from the width the visible bar was sized to, such as
                // after a rotation: it saves that frame and collapses the bar until a later pass.
                if ((_temporaryKeyboardHeightToIgnore != -1) && (_temporaryKeyboardWidthToIgnore != 1) &&
                        (r.bottom == _temporaryKeyboardHeightToIgnore || r.width() == _temporaryKeyboardWidthToIgnore)) {
                    /* DO NOTHING, Ignore the resize */
                } else if ((params.topMargin != screenHeight - barHeight && params.width != 0) &&
                        r.width() != params.width && (r.width() == _mainLayout.getWidth())) {
                    /* If params.width != 0 it means that the bar is positioned/sized on the
                     * last position/size. So we will "ignore" the size change for now */
                    _temporaryKeyboardWidthToIgnore = r.width();
                    _temporaryKeyboardHeightToIgnore = r.bottom;
                    hideInputBar();
                } else {
                    // The ignore pair is cleared. A visible bar that no longer matches the frame
                    // is collapsed first, and the layout pass that follows sees width 0 and shows
                    // it. For example, with a frame bottom of 1000 and a bar height of 100, the
                    // bar ends up with topMargin 900.
                    _temporaryKeyboardWidthToIgnore = -1;
                    _temporaryKeyboardHeightToIgnore = -1;
                    if (r.bottom != screenHeight) {
                        if (params.topMargin != r.bottom - barHeight || params.width != r.width()) {
                            if (params.width == 0) {
                                showInputBar();
                            } else {
                                hideInputBar();
                            }
                        }
                    } else {
                        /* The visible frame still covers the whole screen, so the input bar
                         * is shown later by delayedShowInputBar, which retries a limited
                         * number of times. */
                        final Timer timer = new Timer();
                        // A one-shot task after _waitingTimeBetweenRetries milliseconds;
                        // delayedShowInputBar then runs on this Timer's own thread, not the UI
                        // thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                delayedShowInputBar();
                                timer.cancel(); // ends the timer's thread
                            }
                        }, _waitingTimeBetweenRetries);

                        // The list is synchronized because close() walks it from another thread.
                        // Each full-frame layout pass adds another timer, and entries are removed
                        // only by close().
                        synchronized (_delayedShowInputBarTimers) {
                            _delayedShowInputBarTimers.add(timer);
                        }
                    }
                }
            }
        }
    }

    /*
     * hideInputBar and showInputBar hide/show the input bar by changing its size and position
     * instead of using its visibility.
     * */
    private void hideInputBar() {
        // Width 0 is the hidden marker that showInputBar, delayedShowInputBar and
        // onGlobalLayoutChange test. clearAnimation stops any fade-in still running.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _inputBarView.getLayoutParams();

        // Dont update params if unnecessary to avoid triggering onGlobalLayout recursively
        if (params.width != 0) {
            _inputBarView.clearAnimation();
            params.topMargin = 0;
            params.width = 0;
            _inputBarView.setLayoutParams(params);
        }
    }

    /*
     * Shows the input bar once the visible frame has shrunk, checking again every 100ms
     * until the maximum number of retries is reached.
     */
    private void delayedShowInputBar() {
        // Reads the layout params and frame on the Timer thread; showInputBar is the step that
        // moves work back to the UI context.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _inputBarView.getLayoutParams();

        Rect r = new Rect();
        _mainLayout.getWindowVisibleDisplayFrame(r);

        // The retry counter is shared by all timers and is reset to 0 whenever the bar is shown or
        // found already shown.
        if (r.bottom != _mainLayout.getHeight()) // visible frame has just changed
        {
            if (params.width != 0) // reset retries, already changed
            {
                // The bar already has a width, so another path placed it and only the counter
                // needs resetting.
                _currentNumberOfDelayedDisplayRetries = 0;
            } else {
                if (params.topMargin != r.bottom - _inputBarView.getHeight() || params.width != r.width()) {
                    showInputBar();
                }
                _currentNumberOfDelayedDisplayRetries = 0;
            }
        } else if (_currentNumberOfDelayedDisplayRetries >= _maxNumberOfDelayedDisplayRetries) {
            if (params.topMargin != r.bottom - _inputBarView.getHeight() || params.width != r.width()) {
                // After 8 sleeps of 100 ms, plus the first 100 ms timer delay (about 900 ms in
                // all), the bar is shown even though the frame never shrank, which puts it at the
                // bottom of the layout.
                showInputBar();
            }
            _currentNumberOfDelayedDisplayRetries = 0;
        } else {
            // This runs on the Timer thread, so the 100ms sleep blocks only that thread. The count
            // is raised in finally before the recursive call, so recursion depth is capped at
            // eight; timers running at once may raise it past eight, which also stops them. If the
            // sleep is interrupted, the retry still happens before the return.
            try {
                Thread.sleep(_waitingTimeBetweenRetries);
            } catch (Exception e) {
                return;
            } finally {
                _currentNumberOfDelayedDisplayRetries++;
                delayedShowInputBar();
            }
        }
    }

    /**
     * Places the bar's top at the frame bottom minus the bar height and sets its width to the
     * frame width. For example, a frame bottom of 1000 with a bar height of 120 gives topMargin
     * 880.
     */
    private void showInputBar() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _inputBarView.getLayoutParams();

                // Update params
                Rect r = new Rect();
                _mainLayout.getWindowVisibleDisplayFrame(r);

                params.topMargin = r.bottom - _inputBarView.getHeight();
                params.width = r.width();
                _inputBarView.setLayoutParams(params);

                // Fade in only if we need to
                if (_inputBarView.getAlpha() == 1.0f && _isVisible) {
                    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(_fadeInDuration);
                    _inputBarView.setAnimation(fadeInAnimation);
                }

                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        // The end value is the bar's top as a fraction of the layout height. For
                        // example, 880 / 2000 reports 0.44.
                        KeyboardHeightChangedCallback(1.0f,
                                (float) (r.bottom - _inputBarView.getHeight()) / _mainLayout.getHeight());
                    }
                });
            }
        });
    }

    /**
     * Returns true at once, while the setup and _isVisible = true happen later on the UI thread,
     * so isVisible() may still return false right after this call.
     */
    public boolean show() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // When showing the keyboard, the inputBar must be invisible and the position arbitrary
                hideInputBar();

                InputMethodManager imm = (InputMethodManager) _activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput switches the soft keyboard's current state, with SHOW_FORCED as
                // the show flag and HIDE_NOT_ALWAYS as the hide flag.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                // The order of precedence is password, then autocorrect with autocomplete, then
                // the plain fallback type.
                if (_isPassword) {
                    _editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else if (_autocorrectEnabled) {
                    _editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                            | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                } else {
                    _editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // The input type above is single line unless multiline was enabled.
                if (_multilineEnabled) {
                    // ORing onto the current type keeps the class and variation chosen above.
                    _editText.setInputType(_editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
                _editText.requestFocus();
                // Puts the caret after any existing text; for example, after initText("abc") it
                // lands at 3.
                _editText.setSelection(_editText.getText().length());

                // Set last, after focus and input type are ready; from here on, layout passes
                // position the bar and the init methods refuse changes.
                _isVisible = true;
            }
        });
        return true;
    }

    /**
     * Reads the field directly on the caller's thread, with no queueing. Returns "" and logs an
     * error when hidden.
     */
    public String text() {
        String text;
        if (!_isVisible) {
            Log.e("Keyboard", "Keyboard is not yet visible! Display the keyboard before requesting the text.");
            text = "";
        } else {
            text = _editText.getText().toString();
        }
        return text;
    }

    /**
     * true means the change was queued, not that it was applied; false means the keyboard is
     * hidden. The TextWatcher then reports the new text.
     */
    public boolean setText(final String text) {
        boolean result = true;
        if (!_isVisible) {
            Log.e("Keyboard", "Keyboard is not yet visible! Display the keyboard before changing the text.");
            result = false;
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run()
                {
                    _editText.setText(text);
                }
            });
        }
        return result;
    }

    /**
     * Has the same result rules as setText; actionButtonPressed ignores the returned value.
     */
    public boolean clearText() {
        return setText("");
    }

    public int caretPosition() {
        int position;
        if (!_isVisible) {
            Log.e("Keyboard", "Keyboard is not yet visible! Display the keyboard before requesting the caret position.");
            position = 0;
        } else {
            position = _editText.getSelectionStart();
        }
        return position;
    }

    /**
     * Only the upper bound is clamped, when the runnable runs. For example, with the text "hello"
     * (length 5), a position of 9 becomes 5.
     */
    public boolean setCaretPosition(final int position) {
        boolean result = true;
        if (!_isVisible) {
            Log.e("Keyboard", "Keyboard is not yet visible! Display the keyboard before changing the caret position.");
            result = false;
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    int caret = position;
                    int textLength = _editText.getText().length();
                    if (caret > textLength) {
                        caret = textLength;
                    }
                    _editText.setSelection(caret);
                }
            });
        }
        return result;
    }

    /**
     * Reflects the state written by the queued show and close runnables, so it changes only after
     * they have run.
     */
    public boolean isVisible() {
        return _isVisible;
    }

    /**
     * Timers are cancelled and the IME is hidden on the caller's thread. The dismiss button
     * removal, the bar collapse and _isVisible = false are queued to the UI context, and the
     * height change is then reported from the bar or keyboard top to 1.0.
     */
    public boolean close() {
        boolean result = true;

        if (!_isVisible) {
            result = false;
            Log.w("Keyboard", "You are trying to close the keyboard but it is already closed!");
        } else {
            synchronized (_delayedShowInputBarTimers) {
                for (Timer timer : _delayedShowInputBarTimers) {
                    timer.cancel();
                    // purge drops the cancelled tasks from the timer's queue.
                    timer.purge();
                }
                _delayedShowInputBarTimers.clear();
            }

            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_inputBarView.getWindowToken(), 0);

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    // show() never re-adds this button, so initDismissButtonEnabled(true) must be
                    // called again before the next show to get it back.
                    if (_dismissButton.getParent() != null) {
                        _mainLayout.removeView(_dismissButton);
                    }
                    hideInputBar();

                    _isVisible = false;
                }
            });

            Rect r = new Rect();
            _mainLayout.getWindowVisibleDisplayFrame(r);
            // With a frame bottom of 1000, a bar height of 120 and a layout height of 2000, start
            // is 0.44 when the input bar is on and 0.5 when it is off.
            final float start = (float) (r.bottom - (_showInputBar?_inputBarView.getHeight():0)) / _mainLayout.getHeight();
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                public void run() {
                    KeyboardHeightChangedCallback(start, 1.0f);
                }
            });
        }

        return result;
    }

    @Override
    public void onPause() {
        // Each lifecycle override closes before calling super; if the keyboard is already closed,
        // close() only logs a warning and returns false.
        Keyboard.getInstance().close();
        super.onPause();
    }

    @Override
    public void onStop() {
        Keyboard.getInstance().close();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Keyboard.getInstance().close();
        super.onDestroy();
    }

    /**
     * The five callbacks are implemented in native code through JNI, and every call in this class
     * is made from a runnable queued to the Main context.
     */
    private native static void TextUpdatedCallback(String text);

    private native static void TextEnteredCallback(String text);

    private native static void TextCanceledCallback(String text);

    private native static void CaretPositionChangedCallback(String text, int position);

    /**
     * Both values are fractions of _mainLayout's height, where 1.0 is the bottom of the layout.
     */
    private native static void KeyboardHeightChangedCallback(float startPosition, float endPosition);

    private Activity _activity;
    private View _rootView;
    private RelativeLayout _mainLayout; // To dynamically add the inputBar

    private View _inputBarView;
    private Button _confirmButton;
    private MyEditText _editText;
    private Button _dismissButton;

    /**
     * Frame bottom and width saved from a layout pass that onGlobalLayoutChange should skip; -1
     * means nothing is saved.
     */
    private int _temporaryKeyboardHeightToIgnore = -1;
    private int _temporaryKeyboardWidthToIgnore = -1;

    private int _maxCharacters;
    private boolean _isVisible = false;
    /**
     * Guarded by synchronizing on the list itself in both onGlobalLayoutChange and close.
     */
    private List<Timer> _delayedShowInputBarTimers = new ArrayList<Timer>();
    /**
     * Shared by every delayed timer and compared against _maxNumberOfDelayedDisplayRetries.
     */
    private int _currentNumberOfDelayedDisplayRetries = 0;
    private int _maxNumberOfDelayedDisplayRetries = 8;
    /**
     * Milliseconds, used both as the first timer delay and as each retry's sleep.
     */
    private int _waitingTimeBetweenRetries = 100;
    /**
     * Milliseconds for the alpha fade-in in showInputBar.
     */
    private int _fadeInDuration = 250;

    /**
     * Holds an EditorInfo action; it reaches the edit text only through initReturnAction.
     */
    private int _actionType;
    private boolean _showInputBar;
    private boolean _dismissButtonEnabled;
    private boolean _multilineEnabled;
    private boolean _isPassword;
    private boolean _closeOnConfirm; // Close the keyboard when the confirm button is pressed
    private boolean _closeOnDone; // Close the keyboard when performing an editor action
    private boolean _autocorrectEnabled;
    private boolean _closeOnEmptyTextAction;
    private boolean _cancelOnEmptyTextAction;
}
