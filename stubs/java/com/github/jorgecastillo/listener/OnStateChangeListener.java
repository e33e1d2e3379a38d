// Replaces OnStateChangeListener of the fillableloaders library (com.github.jorgecastillo), which no registry serves.
package com.github.jorgecastillo.listener;

/** Told each time a FillableLoader changes state. */
public interface OnStateChangeListener {
    void onStateChange(int state);
}
