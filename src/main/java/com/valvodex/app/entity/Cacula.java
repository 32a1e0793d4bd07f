/*
 * Spinner subclass whose three constructors only pass their arguments on to Spinner, adding no
 * behavior of its own.
 */
package com.valvodex.app.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class Cacula extends Spinner {
    public Cacula(Context context) {
        super(context);
    }
    public Cacula(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public Cacula(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
